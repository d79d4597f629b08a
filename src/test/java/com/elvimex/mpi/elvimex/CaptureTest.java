package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvimex.mpi.elvimex.activities.CaptureMediaActivity;
import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.activities.SelectAlbumActivity;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.fragments.CaptureImageFragment;
import com.elvimex.mpi.elvimex.fragments.CaptureMediaPagerFragment;
import com.elvimex.mpi.elvimex.fragments.MediaNameDialogFragment;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Photo, video and voice capture on Home's Camera page and in CaptureMediaActivity for a
 * repair order (MP2: Albums, add, the album picker, "add new media"). The test plays the device:
 * its cameras, microphone and the bytes its camera and recorders produce.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceVisualizer.class)
public class CaptureTest {

    /** The camera hands JPEG bytes to the picture callback the app passed to takePicture. */
    static void deliverPicture(CaptureImageFragment page) {
        Camera camera = ReflectionHelpers.getField(page, "mCamera");
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg.onPictureTaken(out.toByteArray(), camera);
    }

    /** The recording a page's recorder is writing: the device puts bytes at its output path. */
    static File recording(Fragment page) {
        MediaRecorder recorder = ReflectionHelpers.getField(page, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        File file = new File(shadowOf(recorder).getOutputPath());
        try {
            Files.write(file.toPath(), new byte[] {0, 0, 0, 24});
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Lets the main looper run for some time, for the recorders' delayed stops. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lays a list out on a phone-sized screen and returns the row at the position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a drawer entry of Home. */
    static void drawer(HomeActivity home, int position) {
        row(home.findViewById(R.id.navDrawerItemRecyclerView), position).performClick();
        AppDriver.idle();
    }

    /** Swipes the capture pager to a page, drawing frames until it settles as on a device. */
    static void swipeTo(Activity activity, int page) {
        ViewPager pages = activity.findViewById(R.id.vpPager);
        int[] state = {-1};
        ViewPager.OnPageChangeListener settled = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int newState) {
                state[0] = newState;
            }
        };
        pages.addOnPageChangeListener(settled);
        pages.setCurrentItem(page, true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && state[0] != ViewPager.SCROLL_STATE_IDLE; i++) {
            idleFor(20);
            activity.getWindow().getDecorView().draw(canvas);
        }
        pages.removeOnPageChangeListener(settled);
        assertEquals(ViewPager.SCROLL_STATE_IDLE, state[0]);
        AppDriver.allowPrompts();
    }

    static CaptureMediaPagerFragment pager(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof CaptureMediaPagerFragment) {
                return (CaptureMediaPagerFragment) f;
            }
        }
        throw new AssertionError("no capture pager");
    }

    /** Opens the album picker the caller started, taps the first of My albums and hands its result back. */
    static Intent pickAlbum(Activity caller) {
        AppDriver.waitFor(() -> AppDriver.peekNext() != null);
        Intent pick = AppDriver.peekNext();
        SelectAlbumActivity picker = AppDriver.next(SelectAlbumActivity.class);
        RecyclerView albums = picker.findViewById(R.id.rcvViewMyAlbums);
        AppDriver.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() > 0);
        row(albums, 0).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(caller).receiveResult(pick, shadowOf(picker).getResultCode(), result);
        AppDriver.idle();
        return result;
    }

    /** Signs in from the app's start on a device with cameras and a microphone, allowing the camera prompt. */
    static HomeActivity signIn(boolean mp2) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        HomeActivity home = mp2 ? AppDriver.signInMP2() : AppDriver.signInMP1();
        AppDriver.allowPrompts();
        return home;
    }

    /** Taps btnCapture and lets the camera deliver the picture. */
    static void takePhoto(Activity activity) {
        activity.findViewById(R.id.btnCapture).performClick();
        deliverPicture(pager(activity).getCaptureImageFragment());
    }

    /** MP2 Home: Albums, add, the picker, "add new media": the capture screen for the picked repair order. */
    static CaptureMediaActivity openCaptureForRepairOrder(HomeActivity home) {
        drawer(home, 1);
        shadowOf(home).clickMenuItem(R.id.action_add);
        Intent picked = pickAlbum(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddNewMedia).performClick();
        CaptureMediaActivity capture = AppDriver.next(CaptureMediaActivity.class);
        AppDriver.allowPrompts();
        assertEquals(picked.getStringExtra("keyRepairOrderId"), CaptureMediaPagerFragment.repairOrderId);
        return capture;
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the latest alert; its handler runs on the main looper. */
    static void answer(int button) {
        latestAlert().getButton(button).performClick();
        AppDriver.idle();
    }

    static String alertTitle() {
        return ((TextView) latestAlert().findViewById(R.id.alertTitle)).getText().toString();
    }

    static MediaNameDialogFragment namingDialog(CaptureMediaPagerFragment pager) {
        return (MediaNameDialogFragment) pager.getChildFragmentManager().findFragmentByTag(MediaNameDialogFragment.TAG);
    }

    /** Records a voice note on the audio page and answers the naming dialog with the name. */
    static File recordVoiceNote(Activity activity, String name) {
        CaptureMediaPagerFragment pager = pager(activity);
        activity.findViewById(R.id.btnRecordAudio).performClick();
        File recorded = recording(pager.getCaptureAudioFragment());
        activity.findViewById(R.id.btnRecordAudio).performClick();
        idleFor(600);
        MediaNameDialogFragment naming = namingDialog(pager);
        ((EditText) naming.getDialog().findViewById(R.id.edtMediaName)).setText(name);
        naming.getDialog().findViewById(R.id.btnOk).performClick();
        AppDriver.idle();
        return recorded;
    }

    static ArrayList<String> paths(ArrayList<MediaModel> rows) {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaModel row : rows) {
            paths.add(row.getAbsoluteLocalPath());
        }
        return paths;
    }

    @Test
    public void photoOnHomeCameraPage() {
        HomeActivity home = signIn(false);
        takePhoto(home);
        File dir = home.getExternalFilesDir("IMAGE");
        AppDriver.waitFor(() -> dir.list().length == 1);
        File photo = dir.listFiles()[0];
        assertTrue(photo.getName(), photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertNotNull(BitmapFactory.decodeFile(photo.getPath()));
        assertTrue(MediaDataContext.getAllImagesForUpload(home).isEmpty());
    }

    @Test
    public void photoAndVideoForRepairOrder() {
        CaptureMediaActivity capture = openCaptureForRepairOrder(signIn(true));
        String ro = CaptureMediaPagerFragment.repairOrderId;
        takePhoto(capture);
        AppDriver.waitFor(() -> CaptureMediaActivity.numCapturedItems == 1);
        File photo = capture.getExternalFilesDir("IMAGE").listFiles()[0];
        assertEquals(paths(MediaDataContext.getAllImagesForRepairOrderId(capture, ro)).toString(), "[" + photo.getPath() + "]");

        swipeTo(capture, CaptureMediaPagerFragment.MP2_CAPTURE_VIDEO_PAGE_POSITION);
        capture.findViewById(R.id.btnVideoCapture).performClick();
        File video = recording(pager(capture).getCaptureVideoFragment());
        capture.findViewById(R.id.btnVideoCapture).performClick();
        idleFor(600);
        assertEquals(capture.getExternalFilesDir("VIDEO"), video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(paths(MediaDataContext.getAllVideosForRepairOrderId(capture, ro)).toString(), "[" + video.getPath() + "]");
        assertEquals(2, CaptureMediaActivity.numCapturedItems);

        shadowOf(capture).clickMenuItem(R.id.menu_action_capture_media_done);
        assertTrue(capture.isFinishing());
        assertEquals(2, MediaDataContext.getAllMediaForRepairOrderId(capture, ro).size());
    }

    @Test
    public void voiceNotesNamedPlayedAndKept() {
        CaptureMediaActivity capture = openCaptureForRepairOrder(signIn(true));
        String ro = CaptureMediaPagerFragment.repairOrderId;
        CaptureMediaPagerFragment pager = pager(capture);
        swipeTo(capture, CaptureMediaPagerFragment.MP2_CAPTURE_AUDIO_PAGE_POSITION);
        File audioDir = capture.getExternalFilesDir("AUDIO");
        File first = recordVoiceNote(capture, "front brakes");
        assertTrue(first.getName(), first.getName().matches("AUD_\\d{8}_\\d{6}\\.m4a"));
        assertEquals(audioDir, first.getParentFile());
        File named = new File(audioDir, "front brakes.m4a");
        assertTrue(named.exists() && !first.exists());

        // The second note's dialog refuses an empty or blank name and the first note's name, then keeps its own.
        capture.findViewById(R.id.btnRecordAudio).performClick();
        File second = recording(pager.getCaptureAudioFragment());
        capture.findViewById(R.id.btnRecordAudio).performClick();
        idleFor(600);
        MediaNameDialogFragment naming = namingDialog(pager);
        EditText name = naming.getDialog().findViewById(R.id.edtMediaName);
        TextInputLayout layout = naming.getDialog().findViewById(R.id.tilMediaName);
        String suggested = name.getText().toString();
        assertEquals(second.getName(), suggested + ".m4a");
        name.setText("");
        naming.getDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(capture.getString(R.string.error_invalid_file_name), layout.getError().toString());
        name.setText(" \n ");
        naming.getDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(naming.getDialog().isShowing());
        name.setText("front brakes");
        naming.getDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(capture.getString(R.string.error_file_name_already_exist), layout.getError().toString());
        assertTrue(naming.getDialog().isShowing());
        name.setText(suggested);
        naming.getDialog().findViewById(R.id.btnOk).performClick();
        AppDriver.idle();
        assertNull(namingDialog(pager));
        assertEquals(paths(MediaDataContext.getAllAudiosForRepairOrderId(capture, ro)).toString(),
                "[" + named.getPath() + ", " + second.getPath() + "]");

        // Play shows the visualizer until pressed again; a tap on a listed note plays that one.
        capture.findViewById(R.id.btnPlay).performClick();
        assertEquals(View.VISIBLE, capture.findViewById(R.id.audioVisualizerView).getVisibility());
        capture.findViewById(R.id.btnPlay).performClick();
        assertEquals(View.GONE, capture.findViewById(R.id.audioVisualizerView).getVisibility());
        row(capture.findViewById(R.id.rcvViewLatestAudio), 1).performClick();
        assertEquals(View.VISIBLE, capture.findViewById(R.id.audioVisualizerView).getVisibility());
        assertEquals(2, CaptureMediaActivity.numCapturedItems);

        // Done keeps both notes and their rows.
        shadowOf(capture).clickMenuItem(R.id.menu_action_capture_media_done);
        idleFor(600);
        assertTrue(capture.isFinishing());
        assertTrue(named.exists() && second.exists());
        assertEquals(2, MediaDataContext.getAllAudiosForRepairOrderId(capture, ro).size());
    }

    @Test
    public void doneAndBackAskBeforeLeaving() {
        // A photo on Home's Camera page first: it is no capture for the repair order.
        HomeActivity home = signIn(true);
        takePhoto(home);
        AppDriver.waitFor(() -> home.getExternalFilesDir("IMAGE").list().length == 1);
        CaptureMediaActivity capture = openCaptureForRepairOrder(home);
        String ro = CaptureMediaPagerFragment.repairOrderId;
        shadowOf(capture).clickMenuItem(R.id.menu_action_capture_media_done);
        assertEquals(capture.getString(R.string.dialog_title_no_media_added), alertTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(capture.isFinishing());

        // The recorder is still ready after that answer: the next tap records.
        takePhoto(capture);
        AppDriver.waitFor(() -> CaptureMediaActivity.numCapturedItems == 1);
        swipeTo(capture, CaptureMediaPagerFragment.MP2_CAPTURE_AUDIO_PAGE_POSITION);
        capture.findViewById(R.id.btnRecordAudio).performClick();
        File unfinished = recording(pager(capture).getCaptureAudioFragment());

        // Back drops the unfinished note and asks; No stays, Yes drops the captured media's rows.
        capture.onBackPressed();
        assertFalse(unfinished.exists());
        assertEquals(capture.getString(R.string.dialog_title_album_not_done), alertTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        idleFor(600);
        assertFalse(capture.isFinishing());
        capture.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(capture.isFinishing());
        assertTrue(MediaDataContext.getAllMediaForRepairOrderId(capture, ro).isEmpty());
    }
}
