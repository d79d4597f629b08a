/*
 * Runs media uploads end to end: MP1 moves from the camera roll through a queue table and chained
 * intent services, and MP2 queued media through the sync service, with failure paths, Wi-Fi
 * triggers, offline albums and the sync's cancel action. Robolectric only records started
 * services, so runServicesUntil pops each recorded intent, creates one controller per service
 * class on first use and delivers the intent with a growing start id until the test's condition
 * holds. The controllers and last start ids are instance state shared by runServicesUntil,
 * awaitServicesDone and the @After hook, which waits for each service to stop itself before
 * destroying them. Results are checked on the server over plain HTTP with the session's headers,
 * and tests that upload take their media off again.
 */
package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.activities.SelectAlbumActivity;
import com.elvimex.mpi.elvimex.activities.ViewFullScreenImageActivity;
import com.elvimex.mpi.elvimex.apis.services.GetUploadURLIntentService;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.AlbumDataContext;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.database.UploadMediaDBMP1;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.LocalFileDeletedEvent;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.models.mp1.UploadMediaDBModel;
import com.elvimex.mpi.elvimex.services.UploadMediaIntentService;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.uploadmedia.receiver.AddMediaFileResultReceiver;
import com.elvimex.mpi.elvimex.uploadmedia.receiver.MediaUploadResultReceiver;
import com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The MP1 upload chain and the MP2 sync, from the app's start against the server stand-in. The test
 * plays the system for the started services: each intent goes to the one instance of its service.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private static final String MP1_API = "https://mobileapi.vendor.example/3.19.30.12/api/v1/";
    private static final String MP1_USER = "{\"DealershipIdentifier\":\"DLR100\",\"UserName\":\"tech1\",\"Password\":\"Tech1Pass!\",\"ClientID\":501,\"ShopID\":11}";
    private static final String MP2_API = "https://photosapi.photoservice.example";
    private static final String VIN_1001 = "1HGCM82633A004352";
    private static final String VIN_1002 = "2T1BURHE0JC074213";

    /**
     * One controller per service class name, created on the first intent for it and reused, so a
     * service sees all its intents as one instance.
     */
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    /**
     * The start id last given to each service, compared with the id it stops itself with.
     */
    private final Map<String, Integer> mLastStartIds = new HashMap<>();
    /**
     * Shared by all services and increased before each delivery, so ids run 1, 2, 3 in delivery
     * order across services.
     */
    private int mStartId;

    /** The system ends the services of this test's app once their work is done, so no worker thread carries on into the next test. */
    @After
    public void stopServices() {
        // Destroying comes after this wait, so no service is torn down in the middle of an intent.
        awaitServicesDone();
        for (ServiceController<? extends Service> service : mServices.values()) {
            service.destroy();
        }
    }

    @Test
    public void mp1MoveFromCameraRollUploadsEachMediaWithItsThumbnail() throws Exception {
        HomeActivity home = AppDriver.signInMP1();
        // Two images whose pixels differ by name, so their encoded bytes make two distinct set
        // entries.
        File[] images = {newImage(home, "IMG_20240601_101500.jpg"), newImage(home, "IMG_20240601_101600.jpg")};
        Set<String> bytes = new HashSet<>();
        for (File image : images) {
            // Base64 text makes contents comparable by value in a set, which byte arrays are not.
            bytes.add(Base64.getEncoder().encodeToString(Files.readAllBytes(image.toPath())));
        }

        RecyclerView grid = openCameraRoll(home);
        selectAllAndMove(home, grid);
        pickAlbum(home, R.id.rcvViewMyAlbums, 0); // RO-1001, assigned to tech1

        // One row after the other; the camera roll reloads as the local files go.
        UploadMediaDBMP1 queue = new UploadMediaDBMP1(home);
        // Delivery ends only when the queue is empty, both images and every thumbnail are gone and
        // the camera roll lists nothing.
        runServicesUntil(() -> queue.getUploadTableFirstRowData() == null && !images[0].exists() && !images[1].exists()
                && thumbnailDir(home).list().length == 0 && layout(grid).getAdapter().getItemCount() == 0);
        // The upload service has cleared its running flag by then.
        assertFalse(MediaUploadIntentService.isIntentServiceRunning);

        Set<String> uploaded = new HashSet<>();
        for (String shown : notifications()) {
            assertTrue(shown, shown.startsWith("Success: ") && shown.endsWith(" uploaded successfully"));
            // The file name is cut out between "Success: " (9 characters) and " uploaded
            // successfully" (22), e.g. "Success: IMG_x.jpg uploaded successfully" gives
            // "IMG_x.jpg".
            JsonObject media = mp1MediaNamed(1001, shown.substring(9, shown.length() - 22));
            // The full media is downloaded from its storage URL with no headers and its bytes
            // recorded for the final comparison.
            uploaded.add(Base64.getEncoder().encodeToString(get(media.get("MediaSASUrl").getAsString(), null)));
            // A thumbnail URL was stored as well and serves content.
            assertTrue(get(media.get("MediaSASThumbnailUrl").getAsString(), null).length > 0);
            // The server is shared with the other tests: take the media off again.
            call("DELETE", MP1_API + "Media/DeleteMediaFile", null, "{\"UserInfo\":" + MP1_USER + ",\"MediaDetailID\":" + media.get("MediaDetailId") + "}");
        }
        // The uploaded contents equal the local ones, with nothing missing and nothing extra.
        assertEquals(bytes, uploaded);
    }

    @Test
    public void mp1FailedStepsNotifyRequeueOrDropTheRowAndStartTheFirstQueuedRow() throws Exception {
        // tech1 queued these in an earlier session (the same user keeps the queue at login).
        APSharedPreference.setRememberUsername(AppDriver.app(), "tech1");
        // The queue is filled before sign-in, so the rows exist when home resumes.
        UploadMediaDBMP1 queue = new UploadMediaDBMP1(AppDriver.app());
        File notOurShop = newImage(AppDriver.app(), "IMG_20240602_080000.jpg");
        File missing = new File(notOurShop.getParentFile(), "IMG_20240602_080100.jpg");
        // Row 1 targets repair order 1004 with its own VIN; row 2 points at a file that is never
        // written.
        queue.insertMediaData("jpg", notOurShop.getPath(), notOurShop.getPath(), "1004", "5YJSA1E26HF000337");
        queue.insertMediaData("jpg", missing.getPath(), missing.getPath(), "1001", VIN_1001);

        // Home's resume starts the chain with the first queued row.
        HomeActivity home = AppDriver.signInMP1();
        // URLs refused (RO of another shop): notified, re-queued at the end, the next row starts.
        // Its file is missing: notified, dropped, and the re-queued row starts again.
        runServicesUntil(() -> notifications().stream().anyMatch(n -> n.endsWith(": Media file not found")));
        // The URL failure is the first notification, shown before the missing-file one.
        assertTrue(notifications().get(0).startsWith("Getting the media upload URLs failed: "));
        UploadMediaDBModel requeued = queue.getUploadTableFirstRowData();
        // Row 1 was re-queued as row 3, the next id after the two inserted rows, and still targets
        // 1004.
        assertEquals(3, requeued.getRow_id());
        assertEquals("1004", requeued.getRoId());
        // The missing file's row is dropped, not re-queued.
        assertNull(queue.getUploadTableRowData(missing.getPath()));
        // The chain then restarts the URL service with the re-queued row 3.
        Intent next = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(GetUploadURLIntentService.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("row_id", 0));

        // An upload error re-queues and goes on; a refused attach re-queues and stops; a too large
        // media is dropped and goes on.
        queue.deleteUploadedMediaData();
        queue.insertMediaData("jpg", "/a.jpg", "/a.png", "1001", VIN_1001); // row 4
        queue.insertMediaData("jpg", "/b.jpg", "/b.png", "1001", VIN_1001); // row 5
        queue.insertMediaData("jpg", "/c.jpg", "/c.png", "1001", VIN_1001); // row 6
        // The receivers are called directly with bundles from result, so each failure path runs
        // without any network call.
        new MediaUploadResultReceiver(home, new Handler(Looper.getMainLooper()))
                .send(MediaUploadIntentService.MEDIA_UPLOAD_ERROR, result(4, 500));
        new AddMediaFileResultReceiver(home, new Handler(Looper.getMainLooper())).send(7, result(5, 400));
        AppDriver.idle();
        // Row 4's upload error moved on to row 5; the refused attach for row 5 started no further
        // service.
        assertEquals(5, shadowOf(AppDriver.app()).getNextStartedService().getIntExtra("row_id", 0));
        assertNull(shadowOf(AppDriver.app()).getNextStartedService());
        new MediaUploadResultReceiver(home, new Handler(Looper.getMainLooper()))
                .send(MediaUploadIntentService.MEDIA_UPLOAD_ENTITY_TOO_LARGE, result(6, 413));
        AppDriver.idle();
        // After row 6 is dropped, row 7 starts; as the next id after 6 it is the copy of row 4
        // re-queued by the upload error.
        assertEquals(7, shadowOf(AppDriver.app()).getNextStartedService().getIntExtra("row_id", 0));
        // The display list holds the two re-queued paths in order and nothing of row 6.
        assertEquals(List.of("/a.jpg", "/b.jpg"), rowPaths(queue));
    }

    @Test
    public void mp2MoveFromCameraRollSendsMediaWithMultipartPost() throws Exception {
        // Wi-Fi and mobile data are both up.
        AppDriver.connect(true, true);
        HomeActivity home = AppDriver.signInMP2();
        File image = newImage(home, "IMG_20240603_090000.jpg");
        byte[] bytes = Files.readAllBytes(image.toPath());

        RecyclerView grid = openCameraRoll(home);
        selectAllAndMove(home, grid);
        pickAlbum(home, R.id.rcvViewMyAlbums, 0); // RO-1002, assigned to alex

        // Done when the local file is deleted and no MP2 media waits for upload.
        runServicesUntil(() -> !image.exists() && MediaDataContext.getAllImagesForUpload(home).isEmpty());
        JsonObject media = mp2MediaNamed("2T1BURHE0JC074213", image.getName());
        assertEquals(1002, media.get("repairOrderId").getAsInt());
        assertEquals(1, media.get("mediaTypeId").getAsInt());
        // The stored bytes match the local file exactly.
        assertArrayEquals(bytes, get(media.get("mediaUrl").getAsString(), null));
        // No notification under id 135 remains after the sync.
        assertNull(shadowOf(notificationManager()).getNotification(135));
        mp2Delete("2T1BURHE0JC074213", image.getName());
    }

    @Test
    public void mp2ServerMediaMovedInTheViewerIsTransferredToThePickedAlbumBySync() throws Exception {
        AppDriver.connect(true, true);
        byte[] bytes = Files.readAllBytes(MediaViewersTest.writeJpeg(AppDriver.app(), Color.YELLOW).toPath());
        // The media is added on the server to repair order 1002 before sign-in, so the album lists
        // it; its returned id is tracked through the move.
        int moved = MediaViewersTest.serverAddMedia(1002, 0, "moved.jpg", bytes);
        HomeActivity home = AppDriver.signInMP2();
        ViewFullScreenImageActivity viewer = MediaViewersTest.openLastAlbumMedia(home, ViewFullScreenImageActivity.class);
        MediaViewersTest.menu(viewer, R.id.action_view_full_screen_media_move);
        String other = MediaViewersTest.pickAlbum(viewer, 1, 1);
        AppDriver.waitFor(viewer::isFinishing);
        // The picked repair order's VIN, looked up in the cached list, is needed to query that
        // album on the server.
        String otherVin = ElviMexCache.getAllRepairOrderModelList().stream().filter(ro -> ro.getID().equals(other)).findFirst().get().getVIN();
        // The finally removes the server media whether or not the checks pass.
        try {
            // Queued as the move of the server media; it stays where it is until the sync.
            MediaModel queued = MediaDataContext.getAllImagesForUpload(home).get(0);
            assertEquals(moved, queued.getId());
            assertEquals("1002", queued.getOldRepairOrderId());
            assertTrue(MediaViewersTest.serverMediaIds(VIN_1002, 1002).contains(moved));

            // The album screen's resume starts the sync.
            AppDriver.clearStartedServices();
            UploadMediaIntentService.uploadMediaIfNeeded(home.getApplicationContext());
            runServicesUntil(() -> MediaDataContext.getAllImagesForUpload(home).isEmpty());
            // After the sync the media id is gone from 1002 and listed under the picked repair
            // order.
            assertFalse(MediaViewersTest.serverMediaIds(VIN_1002, 1002).contains(moved));
            assertTrue(MediaViewersTest.serverMediaIds(otherVin, Integer.parseInt(other)).contains(moved));
        } finally {
            MediaViewersTest.serverDelete(moved);
        }
    }

    @Test
    public void mp2QueuedMediaIsUploadedWhenWifiComesUpAndTheWifiFlagFollowsIt() throws Exception {
        // Mobile data only, so the Wi-Fi flag starts false.
        AppDriver.connect(false, true);
        HomeActivity home = AppDriver.signInMP2();
        assertFalse(ElviMexCache.getWifiConnected());
        File image = queuedImage(home, "1002", "IMG_20240606_080000.jpg");
        // Services started so far are discarded, so only what the Wi-Fi broadcast starts is run.
        AppDriver.clearStartedServices();

        // The broadcast sets the flag and leads to the upload of the queued image.
        wifi(true);
        assertTrue(ElviMexCache.getWifiConnected());
        runServicesUntil(() -> !image.exists());
        assertEquals(1002, mp2MediaNamed(VIN_1002, image.getName()).get("repairOrderId").getAsInt());
        mp2Delete(VIN_1002, image.getName());

        // Losing Wi-Fi clears the flag again.
        wifi(false);
        assertFalse(ElviMexCache.getWifiConnected());
    }

    @Test
    public void mp2OfflineAlbumsResolveByRepairOrderNumberOrThroughThePicker() throws Exception {
        AppDriver.connect(true, true);
        HomeActivity home = AppDriver.signInMP2();
        // Albums made offline: one named by a repair order number (one match), one by a VIN that
        // two repair orders share (the user picks).
        File byNumber = offlineAlbumWithImage(home, "ro-1002", "IMG_20240604_070000.jpg");
        File byVin = offlineAlbumWithImage(home, VIN_1001, "IMG_20240604_070100.jpg");

        // Only home stays resumed while the sync runs.
        pauseScreensBehind(home);
        AppDriver.clearStartedServices();
        UploadMediaIntentService.uploadMediaIfNeeded(home.getApplicationContext());
        // The sync stops at the picker for the shared VIN; delivery ends once that activity is the
        // next started one.
        runServicesUntil(() -> peekPicker() != null);
        Intent pick = shadowOf(home).peekNextStartedActivity();
        // The picker is told that several VINs matched.
        assertTrue(pick.getBooleanExtra("multipleVINFound", false));
        SelectAlbumActivity picker = AppDriver.next(SelectAlbumActivity.class);
        RecyclerView all = picker.findViewById(R.id.rcvViewAllAlbums);
        AppDriver.waitFor(() -> layout(all).getAdapter() != null && all.getAdapter().getItemCount() > 0);
        // The row showing RO-1001 is chosen wherever it sits in the list.
        clickRow(all, rowShowing(all, "RO-1001"));
        // The picker's result goes back to home, after which the sync resolves the second album.
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        runServicesUntil(() -> !byNumber.exists() && !byVin.exists());
        JsonObject numbered = mp2MediaNamed("2T1BURHE0JC074213", byNumber.getName());
        JsonObject picked = mp2MediaNamed(VIN_1001, byVin.getName());
        assertEquals(1002, numbered.get("repairOrderId").getAsInt());
        assertEquals(1001, picked.get("repairOrderId").getAsInt());
        // Both offline albums are gone from the local table once resolved.
        assertTrue(AlbumDataContext.getAlbums(home).isEmpty());
        // No second picker is pending.
        assertNull(peekPicker());
        mp2Delete("2T1BURHE0JC074213", byNumber.getName());
        mp2Delete(VIN_1001, byVin.getName());
    }

    @Test
    public void mp2CancelOnTheSyncNotificationStopsTheLoop() throws Exception {
        AppDriver.connect(true, true);
        HomeActivity home = AppDriver.signInMP2();
        File first = queuedImage(home, "1002", "IMG_20240605_060000.jpg");
        File second = queuedImage(home, "1002", "IMG_20240605_060100.jpg");

        // The user taps Cancel on the ongoing notification while the first upload completes.
        CountDownLatch uploaded = new CountDownLatch(1);
        CountDownLatch tapped = new CountDownLatch(1);
        Object user = new Object() {
            @Subscribe
            public void onLocalFileDeleted(LocalFileDeletedEvent event) throws InterruptedException {
                uploaded.countDown();
                tapped.await(10, TimeUnit.SECONDS);
            }
        };
        APBusProvider.registerForEvents(user);
        try {
            AppDriver.clearStartedServices();
            UploadMediaIntentService.uploadMediaIfNeeded(home.getApplicationContext());
            // Delivery stops once the first file's deletion has been announced.
            runServicesUntil(() -> uploaded.getCount() == 0);
            Notification sync = shadowOf(notificationManager()).getNotification(135);
            assertEquals("Sync in progress", sync.extras.getString(Notification.EXTRA_TITLE));
            // Sending the first action's pending intent plays the user's tap on Cancel.
            sync.actions[0].actionIntent.send();
            // The receiver has taken the tap once the notification is gone.
            AppDriver.waitFor(() -> shadowOf(notificationManager()).getNotification(135) == null);
            tapped.countDown();
        } finally {
            // Unregistered in finally, so the blocking handler never reaches later work.
            APBusProvider.unregisterForEvents(user);
        }
        try {
            // Services must be done before checking that the second image stayed local and queued.
            awaitServicesDone();
            assertFalse(first.exists());
            assertTrue(second.exists());
            assertEquals(1, MediaDataContext.getAllImagesForUpload(home).size());
            assertNull(shadowOf(notificationManager()).getNotification(135));
        } finally {
            mp2Delete("2T1BURHE0JC074213", first.getName());
            mp2Delete("2T1BURHE0JC074213", second.getName());
        }
    }

    // region helpers

    /** A small real JPEG in the app's IMAGE folder, as the camera writes one. */
    private static File newImage(Context context, String name) throws Exception {
        // A 64x48 RGB image; one pixel takes the name's hash masked to 24 bits, so differently
        // named images differ.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 10, name.hashCode() & 0xffffff);
        File file = new File(context.getExternalFilesDir("IMAGE"), name);
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** A captured image queued for a repair order, as the capture screen and camera roll move write it. */
    private static File queuedImage(Context context, String roId, String name) throws Exception {
        File file = newImage(context, name);
        // The local path is also set as the media URL; insertNewMedia must return a positive row
        // id.
        MediaModel media = new MediaModel();
        media.setMediaTypeId(HTTPHelper.MEDIA_TYPE.IMAGE);
        media.setAbsoluteLocalPath(file.getAbsolutePath());
        media.setMediaUrl(file.getAbsolutePath());
        media.setIsNewMedia(true);
        media.setId(-1);
        media.setRepairOrderId(roId);
        assertTrue(MediaDataContext.insertNewMedia(media, true, context) > 0);
        return file;
    }

    /** An album made offline and an image moved into it, as the camera roll writes them. */
    private static File offlineAlbumWithImage(Context context, String roOrVin, String name) throws Exception {
        BaseRepairOrderModel album = new BaseRepairOrderModel();
        album.setID(roOrVin);
        album.setDMSRepairOrderNumber(roOrVin);
        album.setVIN(roOrVin);
        album.setCreatedAtDate("2024-06-04 07:00:00");
        assertTrue(AlbumDataContext.insertNewAlbum(album, context) > 0);
        return queuedImage(context, roOrVin, name);
    }

    /** Wi-Fi comes up beside mobile data, or goes, announced as the system does. */
    private static void wifi(boolean connected) {
        // The connectivity state is set first, so the NetworkInfo read back for the broadcast
        // matches it; idle then runs the receivers.
        AppDriver.connect(connected, true);
        ConnectivityManager cm = AppDriver.app().getSystemService(ConnectivityManager.class);
        AppDriver.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        AppDriver.idle();
    }

    private static RecyclerView openCameraRoll(HomeActivity home) {
        // Drawer row 2 opens the camera roll grid.
        clickRow(home.findViewById(R.id.navDrawerItemRecyclerView), 2);
        return home.findViewById(R.id.rvCameraRoll);
    }

    private static void selectAllAndMove(HomeActivity home, RecyclerView grid) {
        // Select mode must be on before row taps select; every row is then tapped and Move opens
        // the album picker.
        shadowOf(home).clickMenuItem(R.id.menu_action_camera_roll_select);
        for (int i = 0; i < layout(grid).getAdapter().getItemCount(); i++) {
            clickRow(grid, i);
        }
        shadowOf(home).clickMenuItem(R.id.menu_action_camera_roll_move);
    }

    /** Picks an album row in the picker the screen started (result 1013) and hands the result back. */
    private static void pickAlbum(HomeActivity home, int listId, int row) {
        // peekNextStartedActivity keeps the picker intent for receiveResult before next takes it.
        Intent pick = shadowOf(home).peekNextStartedActivity();
        SelectAlbumActivity picker = AppDriver.next(SelectAlbumActivity.class);
        RecyclerView albums = picker.findViewById(listId);
        // Waits until the adapter is set and the wanted row exists.
        AppDriver.waitFor(() -> layout(albums).getAdapter() != null && albums.getAdapter().getItemCount() > row);
        clickRow(albums, row);
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The system pauses the screens a user has left; the driver leaves them resumed. */
    private static void pauseScreensBehind(Activity front) {
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a != front) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            }
        }
    }

    private static Intent peekPicker() {
        Intent next = AppDriver.peekNext();
        // Returns the next started activity intent only when it targets SelectAlbumActivity, else
        // null, so waits can poll it.
        return next != null && next.getComponent().getClassName().equals(SelectAlbumActivity.class.getName()) ? next : null;
    }

    private static RecyclerView layout(RecyclerView list) {
        // A fixed 720x1280 measure and layout pass creates the view holders, so rows can be found
        // by adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static void clickRow(RecyclerView list, int position) {
        // idle runs what the click posts to the main looper.
        layout(list).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.idle();
    }

    /** The position of the list row that shows the text. */
    private static int rowShowing(RecyclerView list, String text) {
        // Each row's views are searched for the text; the first row with a match wins, and no
        // match raises AssertionError.
        for (int i = 0; i < layout(list).getAdapter().getItemCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.findViewHolderForAdapterPosition(i).itemView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private static File thumbnailDir(Context context) {
        return context.getExternalFilesDir("THUMBNAIL");
    }

    /**
     * A receiver bundle naming the row, the HTTP code and a file name built from the row id, e.g.
     * row 4 gives IMG_4.jpg.
     */
    private static Bundle result(int rowId, int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("row_id", rowId);
        bundle.putInt("responseCode", responseCode);
        bundle.putString("fileName", "IMG_" + rowId + ".jpg");
        return bundle;
    }

    private static List<String> rowPaths(UploadMediaDBMP1 queue) {
        List<String> paths = new ArrayList<>();
        // The jpg rows the display list returns, reduced to their local paths.
        for (UploadMediaDBModel row : queue.getUploadTableDataToDisplaySync("jpg")) {
            paths.add(row.getMediaLocalPath());
        }
        return paths;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification lastNotification() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** Each notification shown, as "title: text". */
    private static List<String> notifications() {
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            // Title and text joined by ": ", which the first MP1 test parses back into a file
            // name.
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    /** Plays the system: hands each intent the app started to the one running instance of its service. */
    private void runServicesUntil(Callable<Boolean> done) {
        AppDriver.waitFor(() -> {
            Intent next;
            // The condition is checked before each intent, so delivery stops as soon as it holds
            // and any leftover intents stay recorded.
            while (!done.call() && (next = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
                String name = next.getComponent().getClassName();
                // The first intent for a class builds and creates its service; later intents reuse
                // it.
                if (!mServices.containsKey(name)) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                    mServices.put(name, Robolectric.buildService(cls, next).create());
                }
                // Each delivery gets the next start id, recorded so the stop check knows the last
                // one.
                mServices.get(name).withIntent(next).startCommand(0, ++mStartId);
                mLastStartIds.put(name, mStartId);
            }
            return done.call();
        });
    }

    /** Waits until each service has stopped itself after the last intent it was given. */
    private void awaitServicesDone() {
        // A service counts as done when its stopSelf id equals the last start id it was given; an
        // earlier id means a later intent is still being worked on.
        AppDriver.waitFor(() -> mServices.entrySet().stream().allMatch(
                e -> shadowOf(e.getValue().get()).getStopSelfId() == mLastStartIds.get(e.getKey())));
    }

    /** The server's media of an MP1 repair order with that file name, read as the album screen does. */
    private static JsonObject mp1MediaNamed(int roId, String name) throws Exception {
        // The repair order is fetched by POST with the user info as body, and its MediaDetail
        // array is searched by Name.
        JsonObject ro = JsonParser.parseString(new String(call("POST", MP1_API + "RepairOrder/RepairOrder/" + roId, null, MP1_USER), StandardCharsets.UTF_8)).getAsJsonObject();
        return named(ro.getAsJsonArray("MediaDetail"), "Name", name);
    }

    /** The server's media of an MP2 vehicle with that file name, read with the signed-in session. */
    private static JsonObject mp2MediaNamed(String vin, String name) throws Exception {
        JsonArray list = mp2Media(vin);
        for (JsonElement e : list) {
            String url = e.getAsJsonObject().get("mediaUrl").getAsString();
            // Matches "/" plus the name at the end of the URL, so a name that is only the tail of
            // another file name does not match.
            if (url.endsWith("/" + name)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(name + " not on the server for " + vin + ": " + list);
    }

    private static JsonArray mp2Media(String vin) throws Exception {
        // Headers come from the active session, so a signed-in session is required.
        return JsonParser.parseString(new String(get(MP2_API + "/media/vehicle/" + vin, mp2Headers()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** The server is shared with the other tests: takes each copy of a media this test added off again. */
    private static void mp2Delete(String vin, String name) throws Exception {
        // Every entry whose URL ends with the name is deleted, each by a DELETE with a one-element
        // id array.
        for (JsonElement e : mp2Media(vin)) {
            if (e.getAsJsonObject().get("mediaUrl").getAsString().endsWith("/" + name)) {
                call("DELETE", MP2_API + "/media", mp2Headers(), "[" + e.getAsJsonObject().get("id") + "]");
            }
        }
    }

    private static JsonObject named(JsonArray list, String key, String name) {
        for (JsonElement e : list) {
            // Compares the value under the given key; no match raises AssertionError listing what
            // was there.
            if (name.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(name + " not on the server: " + list);
    }

    private static Map<String, String> mp2Headers() {
        Map<String, String> headers = new HashMap<>();
        // The session's formatted token and its selected unit's cache key, both read at call time.
        headers.put("Authorization", ElviMexCache.getActiveUserSession().getFormattedTokenForHeader());
        headers.put("X-OrgUnitCacheKey", ElviMexCache.getActiveUserSession().getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
        return headers;
    }

    private static byte[] get(String url, Map<String, String> headers) throws Exception {
        return call("GET", url, headers, null);
    }

    private static byte[] call(String method, String url, Map<String, String> headers, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (headers != null) {
            headers.forEach(c::setRequestProperty);
        }
        if (json != null) {
            // A JSON body turns on output and sets the content type before the UTF-8 bytes are
            // written.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test with the URL as message; the body is read only
        // after that.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    // endregion
}
