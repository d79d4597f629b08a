/*
 * Captures media on Home's Camera page, opens the Camera roll from the drawer and checks each
 * cell's marks, then selects, moves and deletes cells and checks the stores behind them. MP1 Move
 * writes an upload row and starts GetUploadURLIntentService with that row's id. MP2 Move writes a
 * media row for the picked repair order and starts UploadMediaIntentService. startedServices
 * empties Robolectric's queue of started services each time it is called, so a call just before
 * Move leaves only Move's starts for the next call. Cells are re-laid out on each check so they
 * show the adapter's latest data.
 */
package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.apis.services.GetUploadURLIntentService;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.database.UploadMediaDBMP1;
import com.elvimex.mpi.elvimex.fragments.CaptureMediaPagerFragment;
import com.elvimex.mpi.elvimex.models.mp1.UploadMediaDBModel;
import com.elvimex.mpi.elvimex.services.UploadMediaIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The drawer's Camera roll shows the media captured on Home's Camera page with their syncing
 * marks; long press selects; Move queues them for the picked repair order; Delete removes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceVisualizer.class)
public class CameraRollTest {

    /** The cell's mark (R.id.imgSyncing, imgVideo or imgMic) after a fresh layout of the grid. */
    static int mark(RecyclerView grid, int position, int mark) {
        // Goes through CaptureTest.row, which measures and lays out the grid at 720×1280 before
        // taking the holder, so a mark reflects the latest adapter data; the result is
        // View.VISIBLE, INVISIBLE or GONE.
        return CaptureTest.row(grid, position).findViewById(mark).getVisibility();
    }

    /** The services the app started since the last call. */
    static ArrayList<Intent> startedServices(HomeActivity home) {
        ArrayList<Intent> started = new ArrayList<>();
        Intent service;
        // Each getNextStartedService removes the start it returns, so the loop ends with the queue
        // empty.
        while ((service = shadowOf(home.getApplication()).getNextStartedService()) != null) {
            started.add(service);
        }
        return started;
    }

    @Test
    public void mp1MoveQueuesUploadAndDeleteRemovesFiles() {
        HomeActivity home = CaptureTest.signIn(false);
        CaptureTest.takePhoto(home);
        // waitFor idles the main looper between checks, up to 200 rounds of 50 ms, until the
        // picture is saved in IMAGE.
        AppDriver.waitFor(() -> home.getExternalFilesDir("IMAGE").list().length == 1);
        File photo = home.getExternalFilesDir("IMAGE").listFiles()[0];
        CaptureTest.swipeTo(home, CaptureMediaPagerFragment.MP1_CAPTURE_VIDEO_PAGE_POSITION);
        home.findViewById(R.id.btnVideoCapture).performClick();
        // The device's part: bytes are written at the recorder's output path while it records.
        File video = CaptureTest.recording(CaptureTest.pager(home).getCaptureVideoFragment());
        home.findViewById(R.id.btnVideoCapture).performClick();
        // The recorder's stop is delayed, so the looper's clock is moved 600 ms before the roll is
        // read.
        CaptureTest.idleFor(600);

        // Drawer entry 2 is the Camera roll.
        CaptureTest.drawer(home, 2);
        RecyclerView grid = home.findViewById(R.id.rvCameraRoll);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Nothing has been moved yet, so neither cell shows the syncing mark; cell 0 is the photo
        // and cell 1 the video.
        assertEquals(View.GONE, mark(grid, 0, R.id.imgSyncing));
        assertEquals(View.VISIBLE, mark(grid, 1, R.id.imgVideo));
        assertEquals(View.GONE, mark(grid, 1, R.id.imgSyncing));

        CaptureTest.row(grid, 0).performLongClick();
        // Empties the queue so the next call returns only the starts that Move makes.
        startedServices(home);
        shadowOf(home).clickMenuItem(R.id.menu_action_camera_roll_move);
        // The picker's result intent carries the repair order's keyRepairOrderId and keyVin extras
        // that the queued row must copy.
        Intent picked = CaptureTest.pickAlbum(home);
        UploadMediaDBMP1 queue = new UploadMediaDBMP1(home);
        // The upload row, found by the photo's path, is written after the pick returns, so poll
        // for it.
        AppDriver.waitFor(() -> queue.getUploadTableRowData(photo.getPath()) != null);
        UploadMediaDBModel queued = queue.getUploadTableRowData(photo.getPath());
        assertEquals("jpg", queued.getMediaFormat());
        assertEquals(picked.getStringExtra("keyRepairOrderId"), queued.getRoId());
        assertEquals(picked.getStringExtra("keyVin"), queued.getVin());
        File thumbnail = new File(queued.getThumbnailLocalPath());
        assertEquals(home.getExternalFilesDir("THUMBNAIL"), thumbnail.getParentFile());
        assertTrue(thumbnail.getName(), thumbnail.getName().matches("IMG_\\d+\\.png"));
        // The thumbnail is a real PNG file, not just a file with a .png name.
        assertTrue(isPng(thumbnail));
        Intent chain = startedServices(home).stream()
                .filter(s -> s.getComponent().getClassName().equals(GetUploadURLIntentService.class.getName()))
                .findFirst().orElse(null);
        assertNotNull("upload chain not started", chain);
        // -1 is the default when the extra is missing, so this also checks that row_id was passed.
        assertEquals(queued.getRow_id(), chain.getIntExtra("row_id", -1));
        // Only the moved photo is syncing; the video was not selected.
        assertEquals(View.VISIBLE, mark(grid, 0, R.id.imgSyncing));
        assertEquals(View.GONE, mark(grid, 1, R.id.imgSyncing));

        // Delete the queued photo and the video: files, upload row and thumbnail go.
        CaptureTest.row(grid, 0).performLongClick();
        // With a selection started, a plain tap adds the second cell instead of opening it.
        CaptureTest.row(grid, 1).performClick();
        shadowOf(home).clickMenuItem(R.id.menu_action_camera_roll_delete);
        AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 0);
        assertFalse(photo.exists() || video.exists());
        // The thumbnail is removed after the cells go, so poll for it too.
        AppDriver.waitFor(() -> !thumbnail.exists());
        assertNull(queue.getUploadTableRowData(photo.getPath()));
    }

    @Test
    public void mp2MoveQueuesMediaRowsAndDeleteRemovesThem() {
        HomeActivity home = CaptureTest.signIn(true);
        CaptureTest.takePhoto(home);
        AppDriver.waitFor(() -> home.getExternalFilesDir("IMAGE").list().length == 1);
        File photo = home.getExternalFilesDir("IMAGE").listFiles()[0];
        CaptureTest.swipeTo(home, CaptureMediaPagerFragment.MP2_CAPTURE_AUDIO_PAGE_POSITION);
        // The note is renamed to the typed name, which gives wipers.m4a.
        CaptureTest.recordVoiceNote(home, "wipers");
        File note = new File(home.getExternalFilesDir("AUDIO"), "wipers.m4a");
        assertTrue(note.exists());
        // A note recorded on Home is not queued for upload by itself.
        assertTrue(MediaDataContext.getAllAudiosForUpload(home).isEmpty());

        CaptureTest.drawer(home, 2);
        RecyclerView grid = home.findViewById(R.id.rvCameraRoll);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, mark(grid, 0, R.id.imgSyncing));
        // Cell 1 is the voice note, marked by the microphone.
        assertEquals(View.VISIBLE, mark(grid, 1, R.id.imgMic));

        CaptureTest.row(grid, 0).performLongClick();
        startedServices(home);
        shadowOf(home).clickMenuItem(R.id.menu_action_camera_roll_move);
        String ro = CaptureTest.pickAlbum(home).getStringExtra("keyRepairOrderId");
        // MP2 keeps one media row for the moved photo under the picked repair order, compared as
        // the list's text "[path]".
        assertEquals("[" + photo.getPath() + "]", CaptureTest.paths(MediaDataContext.getAllImagesForRepairOrderId(home, ro)).toString());
        assertTrue(startedServices(home).stream()
                .anyMatch(s -> s.getComponent().getClassName().equals(UploadMediaIntentService.class.getName())));
        assertEquals(View.VISIBLE, mark(grid, 0, R.id.imgSyncing));
        assertEquals(View.GONE, mark(grid, 1, R.id.imgSyncing));

        // Deleting a syncing photo asks first; forcing it deletes both files and the photo's row.
        CaptureTest.row(grid, 0).performLongClick();
        CaptureTest.row(grid, 1).performClick();
        shadowOf(home).clickMenuItem(R.id.menu_action_camera_roll_delete);
        // The delete is held because the photo is syncing; a snackbar asks, and the photo is still
        // on disk.
        AppDriver.idle();
        assertTrue(photo.exists());
        // The snackbar's action forces the delete.
        home.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 0);
        assertFalse(photo.exists() || note.exists());
        assertTrue(MediaDataContext.getAllMediaForRepairOrderId(home, ro).isEmpty());
    }

    /** A PNG file starts with 0x89 "PNG". */
    static boolean isPng(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // & 0xff turns the signed byte -119 into 137 to compare with 0x89; a file of 8 bytes
            // or fewer counts as not PNG.
            return bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && new String(bytes, 1, 3, "US-ASCII").equals("PNG");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
