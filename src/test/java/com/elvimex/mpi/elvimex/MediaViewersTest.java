/*
 * Robolectric tests, with native graphics, of the image, video and audio viewers. The viewers are
 * opened from the camera roll on files written into the app's external folders, or from an album
 * on media posted over HTTP to the MP2 photo API. Each test acts as a user would: visible menu
 * items, taps, built touch events, and results handed back from picker activities. The tests then
 * check pixels the views draw, the upload queue in MP1's database or in MediaDataContext, and the
 * media lists the API returns. The DeviceVisualizer shadow gives the audio viewer's visualizer its
 * capture limits, and the helpers move the main looper's clock explicitly so that timed behaviour
 * is checked to the millisecond.
 */
package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.activities.SelectAlbumActivity;
import com.elvimex.mpi.elvimex.activities.ViewAlbumMediaActivity;
import com.elvimex.mpi.elvimex.activities.ViewFullScreenAudioActivity;
import com.elvimex.mpi.elvimex.activities.ViewFullScreenImageActivity;
import com.elvimex.mpi.elvimex.activities.ViewFullScreenVideoActivity;
import com.elvimex.mpi.elvimex.apis.services.GetUploadURLIntentService;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.database.UploadMediaDBMP1;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.models.mp1.UploadMediaDBModel;
import com.elvimex.mpi.elvimex.motionviews.ui.StickerSelectActivity;
import com.elvimex.mpi.elvimex.motionviews.ui.TextEditorDialogFragment;
import com.elvimex.mpi.elvimex.motionviews.widget.MotionView;
import com.elvimex.mpi.elvimex.motionviews.widget.entity.MotionEntity;
import com.elvimex.mpi.elvimex.motionviews.widget.entity.TextEntity;
import com.flask.colorpicker.ColorPickerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The media viewers opened from the camera roll (local media, files put where the capture
 * screens put them) and from an album (remote media, added to the server stand-in through its
 * MP2 API as another device would).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceVisualizer.class)
public class MediaViewersTest {

    /**
     * VINs of albums 1001 and 1002, used to list a vehicle's media from the API and to check the
     * MP1 upload row.
     */
    private static final String VIN_1001 = "1HGCM82633A004352";
    private static final String VIN_1002 = "2T1BURHE0JC074213";

    // region local media

    @Test
    public void localImageAnnotatedWithStickerDoodleAndTextIsSavedOverItsFile() throws Exception {
        HomeActivity home = AppDriver.signInMP1();
        // A blue source image, so that a green doodle band and the background can be told apart
        // once the saved file is decoded.
        File jpeg = writeJpeg(home, Color.BLUE);
        ViewFullScreenImageActivity viewer = openFromCameraRoll(home, ViewFullScreenImageActivity.class);
        ImageView image = viewer.findViewById(R.id.imgSelectedMedia);
        // Annotation starts only after the image view has a drawable.
        AppDriver.waitFor(() -> image.getDrawable() != null);
        MotionView motion = viewer.findViewById(R.id.motionView);
        View overlay = viewer.findViewById(R.id.rlOverlay);
        View colours = viewer.findViewById(R.id.rlColorOverlay);
        View sizes = viewer.findViewById(R.id.rlSizeOverlay);
        menu(viewer, R.id.action_annotate);

        // Sticker: the arrow; cancelled in the colour picker it adds nothing, then it is tinted cyan.
        addSticker(viewer, -1);
        // Swatch -1 presses Cancel, so the motion view still has no entities.
        assertEquals(0, motion.getEntities().size());
        addSticker(viewer, 4);
        // The new sticker comes selected and centred in the motion view, checked to within half a
        // pixel.
        MotionEntity sticker = motion.getEntities().get(0);
        PointF centre = sticker.absoluteCenter();
        assertTrue(sticker.isSelected());
        assertEquals(motion.getWidth() / 2f, centre.x, 0.5f);
        assertEquals(motion.getHeight() / 2f, centre.y, 0.5f);
        // Swatch 4 is the first cell of the colour picker's second row (4 / 4 = 1, 4 % 4 = 0); the
        // pixel at the sticker's centre reads back as cyan.
        assertEquals(Color.CYAN, pixel(motion, (int) centre.x, (int) centre.y));
        // Dragging on the overlay by 40, 40 moves the sticker's centre by the same amount.
        drag(overlay, centre.x, centre.y, 40, 40);
        assertEquals(centre.x + 40, sticker.absoluteCenter().x, 0.5f);
        assertEquals(centre.y + 40, sticker.absoluteCenter().y, 0.5f);
        float scale = sticker.getLayer().getScale();
        // Pinching from 200 to 300 px apart must raise the layer's scale by more than 10%.
        pinch(overlay, centre.x + 40, centre.y + 40, 200, 300);
        assertTrue(sticker.getLayer().getScale() > scale * 1.1f);

        // Doodle: green (a stop of the colour bar) and 40 px (slider at 200 / 5).
        tap(viewer.findViewById(R.id.btnAddDoodle));
        // Half a second of looper time before the slider overlays are touched.
        settle();
        // Each slider is set by a single press and release at a height, with no drag.
        slide(colours, 120);
        slide(sizes, 200);
        // The line runs at y 330 from x 20 to 300, so x 160 lies on it and is where the fabric
        // view's pixel is read.
        stroke(overlay, 330);
        View fabric = viewer.findViewById(R.id.fabricView);
        assertEquals(Color.GREEN, pixel(fabric, 160, 330));

        // Text: typed in the editor, then a font from the list and white from the colour bar.
        tap(viewer.findViewById(R.id.btnAddText));
        AppDriver.idle();
        // The text editor is a framework DialogFragment, found on the activity's fragment manager
        // by its class-name tag.
        DialogFragment editor = (DialogFragment) viewer.getFragmentManager().findFragmentByTag(TextEditorDialogFragment.class.getName());
        View editorRoot = editor.getDialog().getWindow().getDecorView();
        findView(editorRoot, EditText.class).setText("Brakes");
        // The first Button in the editor's view tree confirms; after it the fragment no longer has
        // a dialog.
        tap(findView(editorRoot, Button.class));
        assertNull(editor.getDialog());
        tap(viewer.findViewById(R.id.btnSelectFont));
        AppDriver.idle();
        // The font list belongs to an AppCompat AlertDialog; item 1 is clicked through
        // performItemClick with a view built from the adapter.
        ListView fonts = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, 1);
        settle();
        slide(colours, 0);
        // Index 1 is read as the TextEntity, after the sticker at index 0.
        TextEntity text = (TextEntity) motion.getEntities().get(1);
        assertEquals("Brakes", text.getLayer().getText());
        assertEquals("DejaVu Serif", text.getLayer().getFont().getTypeface());
        assertEquals(Color.WHITE, text.getLayer().getFont().getColor());

        // A second doodle; Undo takes it back, then the text; Clear all the sticker and the first doodle.
        tap(viewer.findViewById(R.id.btnAddDoodle));
        settle();
        // The second doodle at y 250 is kept clear of the first at y 330, so Undo can be checked
        // on each separately.
        stroke(overlay, 250);
        assertEquals(Color.GREEN, pixel(fabric, 160, 250));
        menu(viewer, R.id.action_undo);
        // The first Undo removes only the last doodle: its row turns fully transparent, the first
        // stays green, and both entities remain.
        assertEquals(0, Color.alpha(pixel(fabric, 160, 250)));
        assertEquals(Color.GREEN, pixel(fabric, 160, 330));
        assertEquals(2, motion.getEntities().size());
        // The next Undo removes the text entity and leaves the sticker.
        menu(viewer, R.id.action_undo);
        assertEquals(1, motion.getEntities().size());
        // Clear all removes the sticker and the first doodle, and Annotate is visible again
        // afterwards.
        menu(viewer, R.id.action_clear_all);
        assertEquals(0, motion.getEntities().size());
        assertEquals(0, Color.alpha(pixel(fabric, 160, 330)));
        assertTrue(shadowOf(viewer).getOptionsMenu().findItem(R.id.action_annotate).isVisible());

        // A new doodle, saved over the local file: a 40 px green band on the blue image.
        settle();
        menu(viewer, R.id.action_annotate);
        tap(viewer.findViewById(R.id.btnAddDoodle));
        settle();
        slide(sizes, 200);
        stroke(overlay, 330);
        // Save writes over the local JPEG and finishes the viewer.
        menu(viewer, R.id.action_save);
        AppDriver.waitFor(viewer::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
        // The saved image takes the motion view's width, not the source's 320 px.
        assertEquals(motion.getWidth(), saved.getWidth());
        int green = 0;
        // Counts the pixels in column 160 with green above 200 and blue below 60; a 40 px brush
        // must give 40 such rows, with 4 either way allowed.
        for (int y = 0; y < saved.getHeight(); y++) {
            int p = saved.getPixel(160, y);
            green += Color.green(p) > 200 && Color.blue(p) < 60 ? 1 : 0;
        }
        assertEquals(40, green, 4);
        // Row 20 lies outside the band and stays blue.
        assertTrue(Color.blue(saved.getPixel(160, 20)) > 200);
    }

    @Test
    public void localVideoPlaysPausesSkipsSeeksAndRewindsAtTheEnd() throws Exception {
        HomeActivity home = AppDriver.signInMP1();
        // A 12000 ms video, whose duration is registered so the media player shadow reports it.
        writeMedia(home, "VIDEO", "VID_1.mp4", 12000);
        ViewFullScreenVideoActivity viewer = openFromCameraRoll(home, ViewFullScreenVideoActivity.class);
        playPauseSkipSeekAndEnd(viewer, R.id.skbVideoProgress, "00:12");
    }

    @Test
    public void voiceNotePlaysWithTheVisualizerOnThePlayersSession() throws Exception {
        // Reset first, so that the wait below sees the visualizer this viewer creates and not one
        // left by an earlier test.
        DeviceVisualizer.sLast = null;
        HomeActivity home = AppDriver.signInMP2();
        File m4a = writeMedia(home, "AUDIO", "AUD_1.m4a", 12000);
        ViewFullScreenAudioActivity viewer = openFromCameraRoll(home, ViewFullScreenAudioActivity.class);
        AppDriver.waitFor(() -> DeviceVisualizer.sLast != null);
        assertEquals(m4a.getName(), ((TextView) viewer.findViewById(R.id.txtAudioName)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View visualizerView = viewer.findViewById(R.id.myvisualizerview);
        // Before any capture, the visualizer view is transparent at its corner.
        assertEquals(0, Color.alpha(pixel(visualizerView, 0, 0)));
        // The waveform alternates 0 and 255 byte by byte.
        DeviceVisualizer.sLast.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (i % 2 == 0 ? 0 : 255);
                }
                return Visualizer.SUCCESS;
            }
        });
        // Fires one capture, which calls the listener the viewer set, with this waveform.
        DeviceVisualizer.sLast.triggerDataCapture();
        settle();
        // The alpha is forced to opaque before the comparison, so only the drawn colour is
        // compared; white is expected at 0, 0.
        assertEquals(Color.WHITE, pixel(visualizerView, 0, 0) | 0xFF000000);
        playPauseSkipSeekAndEnd(viewer, R.id.skbAudioProgress, "00:12");
    }

    /** The same controls in both players, on a 12 s medium, with the looper's clock as the player's. */
    private static void playPauseSkipSeekAndEnd(Activity viewer, int barId, String total) {
        SeekBar bar = viewer.findViewById(barId);
        TextView current = viewer.findViewById(R.id.txtCurrentTrackTime);
        // Waits until the remaining-time label shows the total, which means the duration has been
        // read.
        AppDriver.waitFor(() -> total.contentEquals(((TextView) viewer.findViewById(R.id.txtRemainingTrackTime)).getText()));
        assertEquals("00:00", current.getText().toString());
        View play = viewer.findViewById(R.id.btnPlayPause);
        tap(play);
        // The bar's maximum is 120 for a 12 s medium, so each step is 100 ms.
        assertEquals(120, bar.getMax());
        // Two seconds of playback move the bar to 20, with 1 either way allowed.
        run(2000);
        assertEquals(20, bar.getProgress(), 1);
        // Fast forward plus 200 ms gives 72: 20 + 2 + 50, so a skip forward is 50 steps, or 5 s.
        tap(viewer.findViewById(R.id.btnFastForward));
        run(200);
        assertEquals(72, bar.getProgress(), 1);
        // Rewind plus 200 ms gives 24: 72 + 2 − 50, so a skip back is also 5 s.
        tap(viewer.findViewById(R.id.btnRewind));
        run(200);
        assertEquals(24, bar.getProgress(), 1);
        tap(play);
        // The position is read right after the pause; a further second must leave it unchanged.
        int paused = bar.getProgress();
        run(1000);
        assertEquals(paused, bar.getProgress());
        // The user drags the bar to three quarters: the player follows, and the bar stays there.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        touch(bar, MotionEvent.ACTION_DOWN, x - 30, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        run(1000);
        // Three quarters of 120 is 90, which shows as 9 s on the current-time label.
        assertEquals(90, bar.getProgress(), 1);
        assertEquals("00:09", current.getText().toString());
        // Played to the end it rewinds and pauses.
        tap(play);
        // From 9 s, 4000 ms runs past the 12 s end; the bar is back at 0 and still there a second
        // later, so playback has stopped.
        run(4000);
        assertEquals(0, bar.getProgress());
        run(1000);
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", current.getText().toString());
    }

    // endregion

    // region remote media

    @Test
    public void mp1LocalMediaMovedToAnAlbumIsQueuedAndOnDeleteUnqueued() throws Exception {
        HomeActivity home = AppDriver.signInMP1();
        File jpeg = writeJpeg(home, Color.GREEN);
        ViewFullScreenImageActivity viewer = openFromCameraRoll(home, ViewFullScreenImageActivity.class);
        menu(viewer, R.id.action_view_full_screen_media_move);
        // On page 0 of the picker, row 0 is album 1001 for MP1.
        assertEquals("1001", pickAlbum(viewer, 0, 0));
        UploadMediaDBMP1 queue = new UploadMediaDBMP1(home);
        // The thumbnail is saved in the background before the row is queued.
        AppDriver.waitFor(() -> queue.getUploadTableRowData(jpeg.getAbsolutePath()) != null);
        UploadMediaDBModel row = queue.getUploadTableRowData(jpeg.getAbsolutePath());
        assertEquals("1001", row.getRoId());
        assertEquals(VIN_1001, row.getVin());
        File thumbnail = new File(row.getThumbnailLocalPath());
        assertTrue(thumbnail.exists());
        // Moving the image also starts the service that fetches upload URLs.
        assertTrue(started(GetUploadURLIntentService.class));

        // Back in the camera roll the media shows as syncing; Delete also drops its queue row.
        viewer = reopenFromCameraRoll(home, ViewFullScreenImageActivity.class);
        menu(viewer, R.id.action_view_full_screen_media_delete);
        AppDriver.waitFor(viewer::isFinishing);
        // Delete removes the image, its thumbnail and its queue row; the thumbnail goes
        // asynchronously, hence the wait.
        AppDriver.waitFor(() -> !thumbnail.exists());
        assertFalse(jpeg.exists());
        assertNull(queue.getUploadTableRowData(jpeg.getAbsolutePath()));
    }

    @Test
    public void mp2LocalMediaMovedToAnAlbumIsQueuedAndDeletedOnlyWhenForced() throws Exception {
        HomeActivity home = AppDriver.signInMP2();
        File jpeg = writeJpeg(home, Color.GREEN);
        ViewFullScreenImageActivity viewer = openFromCameraRoll(home, ViewFullScreenImageActivity.class);
        menu(viewer, R.id.action_view_full_screen_media_move);
        // For MP2, the first My album is 1002, and picking it finishes the viewer at once.
        assertEquals("1002", pickAlbum(viewer, 0, 0));
        assertTrue(viewer.isFinishing());
        // Exactly one image is queued, with the album id, the local path and the new-media flag
        // set.
        List<MediaModel> queued = MediaDataContext.getAllImagesForUpload(home);
        assertEquals(1, queued.size());
        assertEquals("1002", queued.get(0).getRepairOrderId());
        assertEquals(jpeg.getAbsolutePath(), queued.get(0).getAbsoluteLocalPath());
        assertTrue(queued.get(0).getIsNewMedia());

        ViewFullScreenImageActivity syncing = reopenFromCameraRoll(home, ViewFullScreenImageActivity.class);
        menu(syncing, R.id.action_view_full_screen_media_delete);
        settle();
        // Deleting media that is not yet synced only shows a warning snackbar and keeps the file;
        // the snackbar's action forces the delete, which removes the file and empties the upload
        // list.
        assertTrue(snackbar(syncing).startsWith(home.getString(R.string.snackbar_message_media_not_synced_yet)));
        assertTrue(jpeg.exists());
        syncing.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppDriver.waitFor(syncing::isFinishing);
        assertFalse(jpeg.exists());
        assertTrue(MediaDataContext.getAllImagesForUpload(home).isEmpty());
    }

    @Test
    public void mp1AlbumMediaIsMovedDeletedAndAnnotatedOnTheServer() throws Exception {
        // A yellow JPEG written into the app's folder and read back as bytes, which the posts
        // below send to the API.
        byte[] bytes = Files.readAllBytes(writeJpeg(AppDriver.app(), Color.YELLOW).toPath());
        // Recommendation id 0 leaves the medium free to be moved, deleted or annotated; the post
        // happens before sign-in.
        int moved = serverAddMedia(1001, 0, "moved.jpg", bytes);
        HomeActivity home = AppDriver.signInMP1();
        ViewFullScreenImageActivity viewer = openLastAlbumMedia(home, ViewFullScreenImageActivity.class);
        // The album it is in: nothing moves.
        menu(viewer, R.id.action_view_full_screen_media_move);
        assertEquals("1001", pickAlbum(viewer, 0, 0));
        assertEquals(home.getString(R.string.snackbar_message_selected_same_album_no_media_moved), snackbar(viewer));
        menu(viewer, R.id.action_view_full_screen_media_move);
        // Row 0 of page 1 (All) must be a different album; its id is parsed to list that album's
        // media from the API.
        String other = pickAlbum(viewer, 1, 0);
        AppDriver.waitFor(viewer::isFinishing);
        assertFalse(serverMediaIds(VIN_1001, 1001).contains(moved));
        assertTrue(serverMediaIds(VIN_1001, Integer.parseInt(other)).contains(moved));
        serverDelete(moved);

        int deleted = serverAddMedia(1001, 0, "deleted.jpg", bytes);
        ViewFullScreenImageActivity second = openLastAlbumMedia(home, ViewFullScreenImageActivity.class);
        menu(second, R.id.action_view_full_screen_media_delete);
        AppDriver.waitFor(second::isFinishing);
        assertFalse(serverMediaIds(VIN_1001, 1001).contains(deleted));

        // Annotated and saved, the copy is queued for upload to the album and the original deleted.
        int annotated = serverAddMedia(1001, 0, "annotated.jpg", bytes);
        ViewFullScreenImageActivity third = openLastAlbumMedia(home, ViewFullScreenImageActivity.class);
        annotateWithDoodleAndSave(third);
        // Saving an annotation deletes the original on the server; the wait polls the API until it
        // is gone.
        AppDriver.waitFor(() -> !serverMediaIds(VIN_1001, 1001).contains(annotated));
        // The first row of the MP1 upload table holds the annotated copy for album 1001, and its
        // file exists.
        UploadMediaDBModel row = new UploadMediaDBMP1(home).getUploadTableFirstRowData();
        assertNotNull(row);
        assertEquals("1001", row.getRoId());
        assertTrue(new File(row.getMediaLocalPath()).exists());
    }

    @Test
    public void mp1AlbumMediaWithARecommendationIsNotAnnotatedMovedOrDeleted() throws Exception {
        // Recommendation id 7 is non-zero, so the app treats this medium as already having a
        // recommendation.
        int media = serverAddMedia(1001, 7, "recommended.jpg", Files.readAllBytes(writeJpeg(AppDriver.app(), Color.RED).toPath()));
        HomeActivity home = AppDriver.signInMP1();
        ViewFullScreenImageActivity viewer = openLastAlbumMedia(home, ViewFullScreenImageActivity.class);
        String refused = home.getString(R.string.snackbar_message_media_already_with_recommendation);
        // Each of Annotate, Move and Delete must only show the refusal snackbar.
        for (int item : new int[] {R.id.action_annotate, R.id.action_view_full_screen_media_move, R.id.action_view_full_screen_media_delete}) {
            menu(viewer, item);
            settle();
            assertEquals(refused, snackbar(viewer));
        }
        // The annotation controls stay hidden, no album picker was started, the viewer is still
        // open, and the medium is still on the server.
        assertEquals(View.GONE, viewer.findViewById(R.id.btnAddSticker).getVisibility());
        assertFalse(started(SelectAlbumActivity.class));
        assertFalse(viewer.isFinishing());
        assertTrue(serverMediaIds(VIN_1001, 1001).contains(media));
        // Removed through the API, because the app refused to delete it.
        serverDelete(media);
    }

    @Test
    public void mp2AlbumMediaIsDeletedOnTheServerAndWhenAnnotatedQueued() throws Exception {
        byte[] bytes = Files.readAllBytes(writeJpeg(AppDriver.app(), Color.YELLOW).toPath());
        int deleted = serverAddMedia(1002, 0, "deleted.jpg", bytes);
        HomeActivity home = AppDriver.signInMP2();
        ViewFullScreenImageActivity viewer = openLastAlbumMedia(home, ViewFullScreenImageActivity.class);
        menu(viewer, R.id.action_view_full_screen_media_delete);
        AppDriver.waitFor(viewer::isFinishing);
        assertFalse(serverMediaIds(VIN_1002, 1002).contains(deleted));

        // Annotated and saved: a new local image for the album, the original deleted.
        int annotated = serverAddMedia(1002, 0, "annotated.jpg", bytes);
        ViewFullScreenImageActivity second = openLastAlbumMedia(home, ViewFullScreenImageActivity.class);
        annotateWithDoodleAndSave(second);
        AppDriver.waitFor(() -> !serverMediaIds(VIN_1002, 1002).contains(annotated));
        // The annotated copy is queued as new local media for album 1002.
        MediaModel copy = MediaDataContext.getAllImagesForUpload(home).get(0);
        assertEquals("1002", copy.getRepairOrderId());
        assertTrue(copy.getIsNewMedia());
        assertTrue(new File(copy.getAbsoluteLocalPath()).exists());
    }

    // endregion

    // region helpers: screens

    /** Opens the drawer's Camera roll and taps its first cell. */
    private static <T extends Activity> T openFromCameraRoll(HomeActivity home, Class<T> viewer) {
        // Position 2 of the drawer is the camera roll in both the MP1 and the MP2 drawers.
        tapRow(home, R.id.navDrawerItemRecyclerView, 2);
        AppDriver.idle();
        // The viewer started by the first cell is taken with AppDriver.next.
        tapRow(home, R.id.rvCameraRoll, 0);
        return AppDriver.next(viewer);
    }

    /** Back from a viewer the user goes to Albums and again to the Camera roll, which loads anew. */
    private static <T extends Activity> T reopenFromCameraRoll(HomeActivity home, Class<T> viewer) {
        // Drawer position 1 opens Albums.
        tapRow(home, R.id.navDrawerItemRecyclerView, 1);
        AppDriver.idle();
        return openFromCameraRoll(home, viewer);
    }

    /** Opens the first of My albums and taps its last medium. */
    static <T extends Activity> T openLastAlbumMedia(HomeActivity home, Class<T> viewer) {
        tapRow(home, R.id.navDrawerItemRecyclerView, 1);
        // Polls until the My albums list has rows; count returns 0 while the view or its adapter
        // is missing.
        AppDriver.waitFor(() -> count(home, R.id.rcvViewMyAlbums) > 0);
        tapRow(home, R.id.rcvViewMyAlbums, 0);
        ViewAlbumMediaActivity album = AppDriver.next(ViewAlbumMediaActivity.class);
        AppDriver.waitFor(() -> count(album, R.id.rvViewAlbumMedia) > 0);
        // Taps the row at count − 1, which is the last medium.
        tapRow(album, R.id.rvViewAlbumMedia, count(album, R.id.rvViewAlbumMedia) - 1);
        return AppDriver.next(viewer);
    }

    /** Picks an album in the picker the viewer started (page 0 My, 1 All) and hands the result back. */
    static String pickAlbum(Activity viewer, int page, int row) {
        SelectAlbumActivity picker = AppDriver.next(SelectAlbumActivity.class);
        // Page 0 reads the My list; any other page reads the All list.
        int list = page == 0 ? R.id.rcvViewMyAlbums : R.id.rcvViewAllAlbums;
        ((ViewPager) picker.findViewById(R.id.vpViewAlbums)).setCurrentItem(page);
        // Waits for more rows than the index, so the row exists before it is tapped.
        AppDriver.waitFor(() -> count(picker, list) > row);
        tapRow(picker, list, row);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's result code and intent are fed into the viewer with receiveResult, as
        // onActivityResult would get them.
        shadowOf(viewer).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), result);
        settle();
        // The repair-order id the picker put in its result.
        return result.getStringExtra("keyRepairOrderId");
    }

    /** Sticker button, the first sticker, then the colour picker: swatch, or -1 for Cancel. */
    private static void addSticker(ViewFullScreenImageActivity viewer, int swatch) {
        tap(viewer.findViewById(R.id.btnAddSticker));
        StickerSelectActivity stickers = AppDriver.next(StickerSelectActivity.class);
        GridView grid = findView(stickers.getWindow().getDecorView(), GridView.class);
        // Clicks the first sticker in the grid, with a view built from the adapter.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Hands the sticker picker's result to the viewer, after which the latest AlertDialog is
        // read as the colour picker.
        shadowOf(viewer).receiveResult(stickers.getIntent(), shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        AppDriver.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (swatch < 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            ViewGroup picker = findView(dialog.getWindow().getDecorView(), ColorPickerView.class);
            ((ViewGroup) picker.getChildAt(swatch / 4)).getChildAt(swatch % 4).performClick();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppDriver.idle();
    }

    private static void annotateWithDoodleAndSave(ViewFullScreenImageActivity viewer) {
        ImageView image = viewer.findViewById(R.id.imgSelectedMedia);
        AppDriver.waitFor(() -> image.getDrawable() != null);
        menu(viewer, R.id.action_annotate);
        tap(viewer.findViewById(R.id.btnAddDoodle));
        settle();
        stroke(viewer.findViewById(R.id.rlOverlay), 300);
        menu(viewer, R.id.action_save);
        AppDriver.waitFor(viewer::isFinishing);
    }

    /** A menu item the user can see, clicked. */
    static void menu(Activity activity, int itemId) {
        // Fails if the item is hidden, so a click on an item the user could not reach does not
        // pass.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(itemId).isVisible());
        shadowOf(activity).clickMenuItem(itemId);
    }

    /** A view the user can see, clicked. */
    private static void tap(View view) {
        // isShown is false when the view or any of its ancestors is not visible.
        assertTrue(view.isShown());
        view.performClick();
    }

    private static void tapRow(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Measures and lays out the list at 720 by 1280 so that its row holders exist before the
        // lookup.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means that row is not laid out; the message names the position.
        assertNotNull("row " + position, holder);
        holder.itemView.performClick();
    }

    private static int count(Activity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        // 0 while the view or its adapter is absent, so polling keeps waiting instead of throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // null when no snackbar text view is found.
        return text == null ? null : text.getText().toString();
    }

    /** Whether the app has started this activity or service (the started ones are taken off the list). */
    private static boolean started(Class<?> component) {
        // Services and activities are kept in separate started lists; the component's type picks
        // which one to read.
        boolean service = Service.class.isAssignableFrom(component);
        Intent intent;
        // Each read takes an intent off the list, so intents before a match are lost, and a false
        // result leaves the list empty.
        while ((intent = service ? shadowOf(AppDriver.app()).getNextStartedService() : shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(component.getName())) {
                return true;
            }
        }
        return false;
    }

    private static <V extends View> V findView(View root, Class<V> type) {
        // Depth-first: the root itself, then each child's subtree in order; the first match wins,
        // and null comes back if none matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = findView(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The colour the view draws at x, y. */
    private static int pixel(View view, int x, int y) {
        // Draws the whole view into a new bitmap of its own size and reads one pixel, so x and y
        // must lie inside the view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static void settle() {
        // Half a second of main-looper time.
        run(500);
    }

    private static void run(long ms) {
        // Moves the main looper's clock forward and runs everything posted within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // endregion

    // region helpers: touch

    private static long sDownTime;

    /** One touch event; two x, y pairs make a two-finger event. */
    private static void touch(View view, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            // The down time is kept from ACTION_DOWN, so every later event of the gesture carries
            // the same start.
            sDownTime = now;
        }
        // xy holds x, y pairs; with integer division, an odd trailing value is ignored.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0 and 1, in pair order.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coordinates come meta state 0, button state 0, x and y precision 1, device 0,
        // edge flags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(sDownTime, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // The system clock moves 20 ms after each event, so successive events have rising times.
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Two fingers above and below x, y, moved from span apart to toSpan apart. */
    private static void pinch(View view, float x, float y, float span, float toSpan) {
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // mid is half the mean span: for 200 and 300 it is 125, so the middle move puts the
        // fingers 250 px apart.
        float mid = (span + toSpan) / 4;
        // The first finger goes down alone, at the upper point.
        touch(view, MotionEvent.ACTION_DOWN, x, y - span / 2);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, x, y - span / 2, x, y + span / 2);
        touch(view, MotionEvent.ACTION_MOVE, x, y - mid, x, y + mid);
        touch(view, MotionEvent.ACTION_MOVE, x, y - toSpan / 2, x, y + toSpan / 2);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, x, y - toSpan / 2, x, y + toSpan / 2);
        // The first finger lifts last, at its final position.
        touch(view, MotionEvent.ACTION_UP, x, y - toSpan / 2);
    }

    /** A finger on a slider overlay at height y. */
    private static void slide(View overlay, float y) {
        touch(overlay, MotionEvent.ACTION_DOWN, overlay.getWidth() / 2f, y);
        touch(overlay, MotionEvent.ACTION_UP, overlay.getWidth() / 2f, y);
    }

    /** A horizontal line drawn across the image at height y. */
    private static void stroke(View overlay, float y) {
        // Three points along y, at x 20, 160 and 300; x 160 is where the pixel checks read the
        // line.
        touch(overlay, MotionEvent.ACTION_DOWN, 20, y);
        touch(overlay, MotionEvent.ACTION_MOVE, 160, y);
        touch(overlay, MotionEvent.ACTION_MOVE, 300, y);
        touch(overlay, MotionEvent.ACTION_UP, 300, y);
        // Settles after the stroke, so it is drawn before any pixel check.
        settle();
    }

    // endregion

    // region helpers: media

    /** A JPEG where the photo screens put theirs. */
    static File writeJpeg(Context context, int colour) throws Exception {
        // 320 by 240 pixels, filled with one colour, saved in the IMAGE external folder at JPEG
        // quality 95.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // System.nanoTime in the name keeps the files written within one run from replacing each
        // other.
        File file = new File(context.getExternalFilesDir("IMAGE"), "IMG_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A video or voice file where the capture screens put theirs; the device knows its length. */
    private static File writeMedia(Context context, String folder, String name, int durationMs) throws Exception {
        File file = new File(context.getExternalFilesDir(folder), name);
        Files.write(file.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
        // Registers the duration for the file's path with the media player shadow, with no
        // preparation delay, so a player opened on it reports durationMs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    // endregion

    // region helpers: server stand-in, through its MP2 API (user alex.tech, unit OU-NORTH)

    private static String sToken;

    /**
     * Posts a multipart body with boundary B0: a file part with the bytes, then a detail JSON part
     * with the recommendation and repair-order ids; it returns the id from the JSON answer.
     */
    static int serverAddMedia(int roId, int recommendationId, String name, byte[] bytes) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--B0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(bytes);
        body.write(("\r\n--B0\r\nContent-Disposition: form-data; name=\"detail\"\r\n\r\n{\"description\":\"test\",\"recommendationResultId\":"
                + recommendationId + ",\"repairOrderId\":" + roId + ",\"mediaTypeId\":1}\r\n--B0--\r\n").getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(server("POST", "/media", "multipart/form-data; boundary=B0", body.toByteArray()))
                .getAsJsonObject().get("id").getAsInt();
    }

    static List<Integer> serverMediaIds(String vin, int roId) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Lists all of the vehicle's media and keeps the ids whose repairOrderId equals roId.
        for (JsonElement media : JsonParser.parseString(server("GET", "/media/vehicle/" + vin, null, null)).getAsJsonArray()) {
            if (media.getAsJsonObject().get("repairOrderId").getAsInt() == roId) {
                ids.add(media.getAsJsonObject().get("id").getAsInt());
            }
        }
        return ids;
    }

    static void serverDelete(int mediaId) throws Exception {
        // The body is a JSON array that holds the one id.
        server("DELETE", "/media", "application/json", ("[" + mediaId + "]").getBytes(StandardCharsets.UTF_8));
    }

    private static String server(String method, String path, String type, byte[] body) throws Exception {
        // The token is fetched on the first call and reused while this static field holds it.
        if (sToken == null) {
            AppDriver.waitForServer();
            String login = "{\"applicationCacheKey\":\"test\",\"username\":\"alex.tech@dealer.example\",\"password\":\"alexpass1\"}";
            // The access_token from the login answer becomes the bearer token for later calls.
            sToken = JsonParser.parseString(call("POST", "https://ssoapi.photoservice.example/auth/login", "application/json",
                    login.getBytes(StandardCharsets.UTF_8), null)).getAsJsonObject().get("access_token").getAsString();
        }
        return call(method, "https://photosapi.photoservice.example" + path, type, body, sToken);
    }

    private static String call(String method, String url, String type, byte[] body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            // Authenticated calls also send the organization unit key, the same one
            // ConnectivityTest expects on the MP2 session.
            connection.setRequestProperty("Authorization", "bearer " + token);
            connection.setRequestProperty("X-OrgUnitCacheKey", "OU-NORTH");
        }
        if (body != null) {
            // setDoOutput is set before the body is written, and Content-Type is sent only with a
            // body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            connection.getOutputStream().write(body);
        }
        // getInputStream throws for an HTTP error status, so a failed call fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // endregion
}
