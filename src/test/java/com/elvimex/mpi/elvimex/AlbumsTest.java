/*
 * Runs the photo-album screens end to end under Robolectric, signing in through AppDriver as
 * either MP1 or MP2 against the albums, media and VINs the server answers with. Most tests call
 * openAlbums, wait for RecyclerView rows, then read them back as strings through rows and
 * roNumbers, which lay out the whole window first so each read shows current data. Other checks
 * read several sources: intents queued by the shadow application, the latest dialog or toast,
 * local tables through AlbumDataContext and MediaDataContext, and static flags on
 * ViewAlbumPageViewerFragment and BaseViewFullScreenMediaActivity. The helpers at the end hold the
 * shared touch, search, refresh, scan and data-seeding steps.
 */
package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.elvimex.mpi.elvimex.activities.BaseViewFullScreenMediaActivity;
import com.elvimex.mpi.elvimex.activities.CameraRollActivity;
import com.elvimex.mpi.elvimex.activities.CaptureMediaActivity;
import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.activities.SelectAlbumActivity;
import com.elvimex.mpi.elvimex.activities.ViewAlbumMediaActivity;
import com.elvimex.mpi.elvimex.activities.ViewFullScreenImageActivity;
import com.elvimex.mpi.elvimex.apis.responses.LoginResponseModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.AlbumDataContext;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.fragments.ViewAlbumPageViewerFragment;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.services.UploadMediaIntentService;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The album screens from the app's start against the server stand-in (stubs/server/data.json). */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    // region album lists

    @Test
    public void mp1AlbumListsShowServerAlbumsFilterAndRefresh() throws Exception {
        // MP1's All page is expected to list four albums and My page one. The (3) after RO-1001's
        // VIN is the media count that the open-album test later sees as three thumbnails.
        HomeActivity home = openAlbums(AppDriver.signInMP1());
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewAllAlbums).size() == 4);
        assertEquals(List.of("RO-1001|1HGCM82633A004352 (3)|2024-05-02T08:15:00"), rows(home, R.id.rcvViewMyAlbums));
        // The expected order puts the highest RO number first.
        assertEquals(List.of("RO-1006", "RO-1003", "RO-1002", "RO-1001"), roNumbers(home, R.id.rcvViewAllAlbums));
        // Thumbnails arrive after the row text, so this waits for the image instead of asserting
        // it at once.
        AppDriver.waitFor(() -> ((ImageView) row(home, R.id.rcvViewMyAlbums, 0).findViewById(R.id.imgAlbum)).getDrawable() != null);

        // Lowercase 3fa6p matches RO-1003's VIN 3FA6P0H72HR123456, so the filter is expected to
        // ignore case and match part of a VIN. My page's only album does not match, which leaves
        // that page empty with its hint showing.
        search(home, "3fa6p");
        assertEquals(List.of("RO-1003"), roNumbers(home, R.id.rcvViewAllAlbums));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtMyAlbumsPullToRefresh).getVisibility());
        // An empty query brings back all four rows.
        search(home, "");
        assertEquals(4, rows(home, R.id.rcvViewAllAlbums).size());

        // Calls the refresh listener directly, then waits for the spinner to stop before reading
        // My page again.
        pullToRefresh(home, R.id.srlViewMyAlbums);
        AppDriver.waitFor(() -> !((SwipeRefreshLayout) home.findViewById(R.id.srlViewMyAlbums)).isRefreshing());
        assertEquals(List.of("RO-1001"), roNumbers(home, R.id.rcvViewMyAlbums));
    }

    @Test
    public void mp2AlbumListsShowServerAlbumsAndFilterByRoOrVin() {
        HomeActivity home = openAlbums(AppDriver.signInMP2());
        // MP2 sees only two of the four albums MP1 sees.
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewAllAlbums).size() == 2);
        assertEquals(List.of("RO-1002|2T1BURHE0JC074213 (1)|2024-05-03T09:00:00"), rows(home, R.id.rcvViewMyAlbums));
        assertEquals(List.of("RO-1002", "RO-1001"), roNumbers(home, R.id.rcvViewAllAlbums));

        // Matching on the RO number also ignores case. RO-1001 stays on All, while My page, which
        // holds only RO-1002, empties.
        search(home, "ro-1001");
        assertEquals(List.of("RO-1001"), roNumbers(home, R.id.rcvViewAllAlbums));
        assertEquals(List.of(), roNumbers(home, R.id.rcvViewMyAlbums));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtMyAlbumsPullToRefresh).getVisibility());
        // A VIN prefix matches RO-1002 on both pages.
        search(home, "2T1BUR");
        assertEquals(List.of("RO-1002"), roNumbers(home, R.id.rcvViewAllAlbums));
        assertEquals(List.of("RO-1002"), roNumbers(home, R.id.rcvViewMyAlbums));

        // Back clears the search first; with no search left, it goes on to the exit hint.
        home.onBackPressed();
        // Lets the cleared query's filtering run before the list is read.
        AppDriver.idle();
        assertEquals(List.of("RO-1002", "RO-1001"), roNumbers(home, R.id.rcvViewAllAlbums));
        home.onBackPressed();
        assertEquals("Please press back again to exit", ShadowToast.getTextOfLatestToast());
    }

    // endregion

    // region open an album

    @Test
    public void mp1AlbumOpensItsServerMediaAndTheViewer() {
        HomeActivity home = openAlbums(AppDriver.signInMP1());
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewAllAlbums).size() == 4);
        // All row 0 is RO-1006, which has no media, so opening it shows a message dialog instead
        // of starting an activity.
        tap(home, R.id.rcvViewAllAlbums, 0);
        assertEquals(home.getString(R.string.dialog_message_the_selected_album_does_not_contain_any_media), dialogMessage());

        // My row 0 is RO-1001. Opening it starts ViewAlbumMediaActivity with the RO number as its
        // title.
        tap(home, R.id.rcvViewMyAlbums, 0);
        ViewAlbumMediaActivity album = AppDriver.next(ViewAlbumMediaActivity.class);
        assertEquals("RO-1001", album.getSupportActionBar().getTitle());
        AppDriver.waitFor(() -> list(album, R.id.rvViewAlbumMedia).getChildCount() == 3);
        list(album, R.id.rvViewAlbumMedia).getChildAt(0).performClick();
        assertEquals(ViewFullScreenImageActivity.class.getName(), AppDriver.peekNext().getComponent().getClassName());
        // The viewer's selection is checked through static fields that the click sets, not through
        // intent extras. MP1 stores the numeric id 1001 rather than the RO text.
        assertTrue(BaseViewFullScreenMediaActivity.isRemoteMedia);
        assertEquals("1001", BaseViewFullScreenMediaActivity.repairOrderIdMP1);
        assertEquals("front-bumper.jpg", BaseViewFullScreenMediaActivity.selectedMediaDetailsMP1.getName());
    }

    @Test
    public void mp2AlbumOpensItsServerMediaAndTheViewer() {
        HomeActivity home = openAlbums(AppDriver.signInMP2());
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewMyAlbums).size() == 1);
        tap(home, R.id.rcvViewMyAlbums, 0);
        ViewAlbumMediaActivity album = AppDriver.next(ViewAlbumMediaActivity.class);
        // For MP2 the action bar subtitle carries the album's VIN.
        assertEquals("2T1BURHE0JC074213", album.getSupportActionBar().getSubtitle());
        AppDriver.waitFor(() -> list(album, R.id.rvViewAlbumMedia).getChildCount() == 1);
        list(album, R.id.rvViewAlbumMedia).getChildAt(0).performClick();
        assertEquals(ViewFullScreenImageActivity.class.getName(), AppDriver.peekNext().getComponent().getClassName());
        assertTrue(BaseViewFullScreenMediaActivity.isRemoteMedia);
        // MP2 hands the viewer a MediaModel in selectedMediaModel, where MP1 used
        // selectedMediaDetailsMP1.
        assertEquals("Brake pads", BaseViewFullScreenMediaActivity.selectedMediaModel.getDescription());
    }

    // endregion

    // region album picker

    @Test
    public void mp2AddPicksAnAlbumAndOffersItsMedia() {
        HomeActivity home = openAlbums(AppDriver.signInMP2());
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewAllAlbums).size() == 2);
        // The add action opens the picker, which lists four albums although MP2's home list showed
        // two.
        shadowOf(home).clickMenuItem(R.id.action_add);
        SelectAlbumActivity picker = AppDriver.next(SelectAlbumActivity.class);
        AppDriver.waitFor(() -> rows(picker, R.id.rcvViewAllAlbums).size() == 4);
        // Picker row 1 is RO-1003, so the result carries id 1003 and its VIN, and the picker
        // finishes itself.
        tap(picker, R.id.rcvViewAllAlbums, 1);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("1003", result.getStringExtra("keyRepairOrderId"));
        assertEquals("3FA6P0H72HR123456", result.getStringExtra("keyVin"));

        // Hands the picker's result back to home as the system would. Home answers with a popup
        // for that album.
        shadowOf(home).receiveResult(picker.getIntent(), Activity.RESULT_OK, result);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("3FA6P0H72HR123456", ((TextView) popup.findViewById(R.id.txtVin)).getText().toString());
        // Add New Media passes the same id and VIN extras on to CaptureMediaActivity.
        popup.findViewById(R.id.btnAddNewMedia).performClick();
        Intent capture = AppDriver.peekNext();
        assertEquals(CaptureMediaActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("1003", capture.getStringExtra("keyRepairOrderId"));
        assertEquals("3FA6P0H72HR123456", capture.getStringExtra("keyVin"));
    }

    @Test
    public void leavingTheAlbumsWhileTheirFetchRunsOpensNoPicker() {
        HomeActivity home = openAlbums(AppDriver.signInMP2());
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewAllAlbums).size() == 2);
        // Pressing add and then at once choosing drawer child 4 keeps the add action's album fetch
        // running while the albums page is replaced.
        shadowOf(home).clickMenuItem(R.id.action_add);
        ((RecyclerView) home.findViewById(R.id.navDrawerItemRecyclerView)).getChildAt(4).performClick();
        // Applies the page change now instead of on a later looper pass.
        home.getSupportFragmentManager().executePendingTransactions();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // AsyncTask work runs on this pool. Once it has no active or queued task, the fetch has
        // returned, and by then no picker may have been started.
        AppDriver.waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        assertNull(AppDriver.peekNext());
    }

    @Test
    public void leavingThePickerWithoutAPickLeavesTheAlbumsAsTheyWere() {
        HomeActivity home = openAlbums(AppDriver.signInMP2());
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewMyAlbums).size() == 1);
        shadowOf(home).clickMenuItem(R.id.action_add);
        SelectAlbumActivity picker = AppDriver.next(SelectAlbumActivity.class);
        // Home is paused and resumed by hand around the picker's up button, so it goes through a
        // pause and resume as it would behind the picker.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertTrue(picker.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);

        // After a pick is abandoned, home keeps its list and still opens an album on tap instead
        // of finishing.
        assertEquals(List.of("RO-1002"), roNumbers(home, R.id.rcvViewMyAlbums));
        tap(home, R.id.rcvViewMyAlbums, 0);
        assertFalse(home.isFinishing());
        assertEquals(ViewAlbumMediaActivity.class.getName(), AppDriver.peekNext().getComponent().getClassName());
    }

    @Test
    public void mp1MovePickerReturnsTheTappedAlbum() {
        HomeActivity home = openAlbums(AppDriver.signInMP1());
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewMyAlbums).size() == 1);
        tap(home, R.id.rcvViewMyAlbums, 0);
        ViewAlbumMediaActivity album = AppDriver.next(ViewAlbumMediaActivity.class);
        AppDriver.waitFor(() -> list(album, R.id.rvViewAlbumMedia).getChildCount() == 3);
        list(album, R.id.rvViewAlbumMedia).getChildAt(0).performClick();
        ViewFullScreenImageActivity viewer = AppDriver.next(ViewFullScreenImageActivity.class);
        // The viewer's move action starts the picker, which then returns its choice.
        shadowOf(viewer).clickMenuItem(R.id.action_view_full_screen_media_move);
        SelectAlbumActivity picker = AppDriver.next(SelectAlbumActivity.class);
        AppDriver.waitFor(() -> rows(picker, R.id.rcvViewAllAlbums).size() == 4);
        // Picker row 2 is RO-1002, so the result holds id 1002 and VIN 2T1BURHE0JC074213.
        tap(picker, R.id.rcvViewAllAlbums, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("1002", shadowOf(picker).getResultIntent().getStringExtra("keyRepairOrderId"));
        assertEquals("2T1BURHE0JC074213", shadowOf(picker).getResultIntent().getStringExtra("keyVin"));
        // This static flag outlives the picker, so it is checked to be false again once the pick
        // has been returned.
        assertFalse(ViewAlbumPageViewerFragment.isSelectingAlbumForResult);
    }

    /** 1033: the sync service cannot match an offline album (its VIN is on two server albums). */
    @Test
    public void offlineAlbumIsResolvedToThePickedAlbum() {
        AppDriver.connect(true, true);
        HomeActivity home = AppDriver.signInMP2();
        String vin = "1HGCM82633A004352";
        // The offline album uses the VIN as its id, RO number and VIN alike.
        saveOfflineAlbum(home, vin);
        // Runs the sync pass directly. With the VIN on two server albums it starts a picker
        // request instead of choosing one.
        Robolectric.buildService(UploadMediaIntentService.class).create().get().uploadMediaAwaitingSync();

        // The request carries the VIN under keyRepairOrderId and sets multipleVINFound to true.
        Intent request = AppDriver.peekNext();
        assertEquals(vin, request.getStringExtra("keyRepairOrderId"));
        assertTrue(request.getBooleanExtra("multipleVINFound", false));
        SelectAlbumActivity picker = AppDriver.next(SelectAlbumActivity.class);
        // The picker opens already searched by that VIN, which leaves the two albums that share
        // it.
        assertEquals(vin, searchView(picker).getQuery().toString());
        assertEquals(List.of("RO-1006", "RO-1001"), roNumbers(picker, R.id.rcvViewAllAlbums));
        // A query with no match replaces the All page's hint with the no-results text.
        search(picker, "RO-2");
        assertEquals(picker.getString(R.string.no_results_refine_search_above),
                ((TextView) picker.findViewById(R.id.txtAllAlbumsPullToRefresh)).getText().toString());
        search(picker, vin);
        // After searching by the VIN again, row 0 is RO-1006.
        tap(picker, R.id.rcvViewAllAlbums, 0);

        // Handing the pick back to home moves the waiting photo to album 1006 and removes the
        // offline album record.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(1, MediaDataContext.getAllMediaForRepairOrderId(home, "1006").size());
        assertFalse(AlbumDataContext.getRepairModelExistsForRepairOrderId(home, vin));
        assertFalse(ViewAlbumPageViewerFragment.isSelectingAlbumForResult);
    }

    // endregion

    // region MP2 album tools

    @Test
    public void multiSelectShowsOnBothPagesAndDeleteRemovesTheAlbumOnTheServer() throws Exception {
        HomeActivity home = AppDriver.signInMP2();
        // Posts a photo to RO-1003 before the albums open, which is expected to make RO-1003 a
        // third album on MP2's All page.
        addServerMedia(1003);
        openAlbums(home);
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewAllAlbums).size() == 3);
        assertEquals(List.of("RO-1003", "RO-1002", "RO-1001"), roNumbers(home, R.id.rcvViewAllAlbums));
        ((ViewPager) home.findViewById(R.id.vpViewAlbums)).setCurrentItem(1);

        // The pager is first moved to page 1. A long press on RO-1003 then turns on the static
        // multi-select flag and marks that row.
        longPress(home, R.id.rcvViewAllAlbums, 0);
        assertTrue(ViewAlbumPageViewerFragment.mMultiSelectIsEnabled);
        assertTrue(selected(home, R.id.rcvViewAllAlbums, 0));
        // In multi-select a tap toggles selection. All row 1 is RO-1002, which My page shows at
        // row 0, so the mark appears on both pages and the next tap clears it from both.
        tap(home, R.id.rcvViewAllAlbums, 1);
        assertTrue(selected(home, R.id.rcvViewMyAlbums, 0));
        tap(home, R.id.rcvViewAllAlbums, 1);
        assertFalse(selected(home, R.id.rcvViewMyAlbums, 0));

        // Delete acts on the one album still selected, RO-1003, and ends multi-select.
        shadowOf(home).clickMenuItem(R.id.action_view_albums_delete);
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewAllAlbums).size() == 2);
        assertFalse(ViewAlbumPageViewerFragment.mMultiSelectIsEnabled);
        // A refresh reads the server again, so RO-1003 staying gone shows the delete reached the
        // server.
        pullToRefresh(home, R.id.srlViewAllAlbums);
        AppDriver.waitFor(() -> !((SwipeRefreshLayout) home.findViewById(R.id.srlViewAllAlbums)).isRefreshing());
        assertEquals(List.of("RO-1002", "RO-1001"), roNumbers(home, R.id.rcvViewAllAlbums));
    }

    /** Offline: the new-album row first, then the offline albums, then the server albums. */
    @Test
    public void offlineAlbumsComeFirstAndNewAlbumRowStartsCaptureForItsRo() {
        HomeActivity home = openAlbums(AppDriver.signInMP2());
        AppDriver.waitFor(() -> rows(home, R.id.rcvViewMyAlbums).size() == 1);
        // The album is saved while online and the connection is then cut. After the idle, My page
        // is expected to show the new-album row with an empty RO, then RO-7001, then RO-1002.
        saveOfflineAlbum(home, "RO-7001");
        AppDriver.connect(false, false);
        AppDriver.idle();
        assertEquals(List.of("", "RO-7001", "RO-1002"), roNumbers(home, R.id.rcvViewMyAlbums));

        // Row 2 is the server album, which needs the network, so a dialog says so.
        tap(home, R.id.rcvViewMyAlbums, 2);
        assertEquals(home.getString(R.string.dialog_message_internet_connection_is_needed_to_open_the_selected_album), dialogMessage());
        // Row 1, the offline album, opens from local data.
        tap(home, R.id.rcvViewMyAlbums, 1);
        assertEquals(ViewAlbumMediaActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());

        tap(home, R.id.rcvViewMyAlbums, 0);
        Dialog enter = ShadowDialog.getLatestDialog();
        ((EditText) enter.findViewById(R.id.txtRoOrVinEntry)).setText(" RO-7002 ");
        // The entry text has surrounding spaces, yet the extra below is RO-7002, so the input is
        // expected to be trimmed.
        enter.findViewById(R.id.btnEnter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddExistingMedia).performClick();
        Intent roll = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(CameraRollActivity.class.getName(), roll.getComponent().getClassName());
        assertEquals("RO-7002", roll.getStringExtra("keyRepairOrderId"));

        // Select mode, then row 1 (RO-7001), then delete. This removes the offline album from
        // local storage and from the list, leaving the new-album row and RO-1002.
        shadowOf(home).clickMenuItem(R.id.action_view_albums_select);
        tap(home, R.id.rcvViewMyAlbums, 1);
        shadowOf(home).clickMenuItem(R.id.action_view_albums_delete);
        assertFalse(AlbumDataContext.getRepairModelExistsForRepairOrderId(home, "RO-7001"));
        assertEquals(List.of("", "RO-1002"), roNumbers(home, R.id.rcvViewMyAlbums));
    }

    @Test
    public void vinScanFindsTheAlbumOrSaysItWasNotFound() {
        HomeActivity home = openAlbums(AppDriver.signInMP2());
        AppDriver.waitFor(() -> !rows(home, R.id.rcvViewAllAlbums).isEmpty());
        // in the All page's list
        Dialog found = scan(home, "2T1BURHE0JC074213");
        // RO-1002's VIN is on the All page, so the dialog offers new media for repair order 1002.
        assertEquals("2T1BURHE0JC074213", ((TextView) found.findViewById(R.id.txtVin)).getText().toString());
        found.findViewById(R.id.btnAddNewMedia).performClick();
        Intent capture = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(CaptureMediaActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("1002", capture.getStringExtra("keyRepairOrderId"));
        // only on the server (no media yet)
        scan(home, "3FA6P0H72HR123456");
        // This dialog shows up later, so nextDialog waits for one newer than the previous dialog
        // that holds a VIN view.
        Dialog online = nextDialog(found, R.id.txtVin);
        assertEquals("3FA6P0H72HR123456", ((TextView) online.findViewById(R.id.txtVin)).getText().toString());
        // An unknown VIN leads to a dialog with a close button.
        scan(home, "JT000000000000000");
        nextDialog(online, R.id.btnClose);
        // A null scan result means nothing was read, and it is reported by a toast.
        scan(home, null);
        assertEquals(home.getString(R.string.toast_unable_to_scan), ShadowToast.getTextOfLatestToast());
    }

    // endregion

    // region helpers

    /** Taps the drawer's Albums entry; the capture page's camera prompt is left unanswered. */
    static HomeActivity openAlbums(HomeActivity home) {
        // Drains every intent queued so far, so later peekNext and next calls see only what this
        // test causes.
        while (AppDriver.peekNext() != null) {
            shadowOf(AppDriver.app()).getNextStartedActivity();
        }
        // The drawer list has no child rows until it is laid out, so the getChildAt(1) click below
        // needs this first.
        layout(home);
        ((RecyclerView) home.findViewById(R.id.navDrawerItemRecyclerView)).getChildAt(1).performClick();
        AppDriver.idle();
        return home;
    }

    static void layout(Activity activity) {
        // Runs pending main-looper work so layout reflects the latest adapter data. It then
        // measures the decor view at exactly 720 by 1280 and lays it out, which makes each
        // RecyclerView in the window create its visible rows.
        AppDriver.idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    static RecyclerView list(Activity activity, int id) {
        // Lays the window out again on every call, so repeated reads see current rows.
        layout(activity);
        return activity.findViewById(id);
    }

    static View row(Activity activity, int listId, int i) {
        return list(activity, listId).getChildAt(i);
    }

    /** Each row as "RO number|VIN (count)|date". */
    static List<String> rows(Activity activity, int listId) {
        // Joins the three texts with '|'. For MP2's My page this gives RO-1002|2T1BURHE0JC074213
        // (1)| followed by the created time.
        RecyclerView list = list(activity, listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtRepairOrder)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.txtVin)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.txtCreatedAt)).getText());
        }
        return rows;
    }

    static List<String> roNumbers(Activity activity, int listId) {
        List<String> numbers = new ArrayList<>();
        for (String row : rows(activity, listId)) {
            // Keeps the text before the first '|', which is the RO number. The new-album row's
            // empty RO gives an empty string.
            numbers.add(row.substring(0, row.indexOf('|')));
        }
        return numbers;
    }

    static void tap(Activity activity, int listId, int i) {
        // Clicks the row's root layout, then idles so posted work such as dialogs and activity
        // starts is done before the caller checks.
        row(activity, listId, i).findViewById(R.id.llAlbumRoot).performClick();
        AppDriver.idle();
    }

    /** Holds a finger on the row past the long-press time, then lifts it. */
    static void longPress(Activity activity, int listId, int i) {
        View view = row(activity, listId, i).findViewById(R.id.llAlbumRoot);
        // Down and up share t as their downTime, so they form one gesture. Advancing the main
        // looper by the long-press timeout plus 100 ms lets the delayed long-press check fire
        // before the up arrives.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.idle();
    }

    static boolean selected(Activity activity, int listId, int i) {
        View mark = row(activity, listId, i).findViewById(R.id.imgAlbumSelected);
        // A visible mark alone is not enough: its background must also have been created from
        // ic_ap_selected_on.
        return mark.getVisibility() == View.VISIBLE && shadowOf(mark.getBackground()).getCreatedFromResId() == R.drawable.ic_ap_selected_on;
    }

    static SearchView searchView(AppCompatActivity activity) {
        // The cast fails unless the activity's action bar custom view is a SearchView.
        return (SearchView) activity.getSupportActionBar().getCustomView();
    }

    static void search(AppCompatActivity activity, String text) {
        // Passing false changes the query without submitting it. The idle lets the filter run.
        searchView(activity).setQuery(text, false);
        AppDriver.idle();
    }

    /**
     * Pulls the list down: the widget shows its spinner and, once its animation (drawn by the
     * device) ends, calls its refresh listener.
     */
    static void pullToRefresh(Activity activity, int id) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(id);
        // setRefreshing(true) only shows the spinner and does not call the listener. The private
        // mListener is therefore read by reflection and invoked directly, and a missing field of
        // that name would end in NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Waits for a dialog after the given one that holds the view. */
    static Dialog nextDialog(Dialog previous, int viewId) {
        // Being the latest dialog is not enough, because scan returns whatever dialog was last
        // shown. Requiring a different dialog that holds the given view waits for the answer to
        // this scan.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        AppDriver.idle();
        // Reads the android.R.id.message view, so the latest dialog must be one that has a
        // message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Menu "Scan VIN" starts the zxing scanner; the host hands back its result (null: nothing read). */
    static Dialog scan(HomeActivity home, String vin) {
        shadowOf(home).clickMenuItem(R.id.action_vin_reader);
        Intent scanner = shadowOf(AppDriver.app()).getNextStartedActivity();
        // Confirms that the scanner activity was started before replying to it.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.getComponent().getClassName());
        // The reply uses the scanner's action. Leaving out the RESULT extra models a scan that
        // read nothing.
        Intent result = new Intent(Intents.Scan.ACTION);
        if (vin != null) {
            result.putExtra(Intents.Scan.RESULT, vin);
        }
        // Both cases are delivered to home with RESULT_OK, so only the missing extra marks the
        // null case.
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, result);
        AppDriver.idle();
        // This can still be an earlier dialog if home answers later, which is why the VIN test
        // goes through nextDialog.
        return ShadowDialog.getLatestDialog();
    }

    /** An album saved while offline with one captured photo waiting for upload (CaptureMediaActivity's rows). */
    static void saveOfflineAlbum(Activity activity, String roOrVin) {
        BaseRepairOrderModel album = new BaseRepairOrderModel();
        // One string serves as id, RO number and VIN, so the same helper seeds an album found by
        // RO, as with RO-7001, or by VIN.
        album.setID(roOrVin);
        album.setDMSRepairOrderNumber(roOrVin);
        album.setVIN(roOrVin);
        album.setCreatedAtDate("2024-05-07 09:00:00");
        AlbumDataContext.insertNewAlbum(album, activity);
        MediaModel photo = new MediaModel();
        photo.setMediaTypeId(HTTPHelper.MEDIA_TYPE.IMAGE);
        photo.setRepairOrderId(roOrVin);
        photo.setUrlIsFilePath(true);
        photo.setAbsoluteLocalPath("/sdcard/IMAGE/IMG_1.jpg");
        photo.setMediaUrl("/sdcard/IMAGE/IMG_1.jpg");
        // Marked as syncing and new. The sync pass in offlineAlbumIsResolvedToThePickedAlbum picks
        // this photo up and moves it to the chosen album.
        photo.setIsSyncing(true);
        photo.setIsNewMedia(true);
        photo.setId(-1);
        MediaDataContext.insertImageMedia(activity, true, photo);
    }

    /** A photo for the repair order, put on the server as another device would. */
    static void addServerMedia(int repairOrderId) throws Exception {
        // The active session supplies the token and organisation-unit key for the headers, so the
        // upload is made as the signed-in user.
        LoginResponseModel session = ElviMexCache.getActiveUserSession();
        HttpURLConnection c = (HttpURLConnection) new URL("https://photosapi.photoservice.example/media").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", session.getFormattedTokenForHeader());
        c.setRequestProperty("X-OrgUnitCacheKey", session.getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        // Builds a multipart body with boundary b0: a file part whose content is the text JPEG,
        // and a detail JSON part. For addServerMedia(1003) the detail holds repairOrderId 1003 and
        // mediaTypeId 1.
        String body = "--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"dent.jpg\"\r\n\r\nJPEG\r\n"
                + "--b0\r\nContent-Disposition: form-data; name=\"detail\"\r\n\r\n{\"description\":\"Dent\",\"recommendationResultId\":0,"
                + "\"repairOrderId\":" + repairOrderId + ",\"mediaTypeId\":1}\r\n--b0--\r\n";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // 201 means the server created the media. Any other code fails the test before the albums
        // are opened.
        assertEquals(201, c.getResponseCode());
    }

    // endregion
}
