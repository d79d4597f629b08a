/*
 * Signs in through the login screen with both login kinds and checks what is remembered, which
 * field errors and dialogs keep a bad attempt on login, and how shops or organisation units are
 * picked. AppDriver supplies launch, sign-in and the hand-off from one activity to the next; pick
 * plays the picker screen and routes its result back to the selection screen by hand. The MP2 unit
 * tests share signInMP2SecondUnit and then check, through forgetAccessToken and
 * assertRefreshedWithSouth, that the picked unit survives a refresh started by a network change,
 * by a 401 or by a new start.
 */
package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.activities.LoginActivity;
import com.elvimex.mpi.elvimex.activities.OrgAndDeptDetailActivity;
import com.elvimex.mpi.elvimex.activities.OrgAndDeptMasterActivity;
import com.elvimex.mpi.elvimex.activities.ViewFullScreenAudioActivity;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.SessionDataContext;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Sign-in and shop choice from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Returns null when the field has no error, so callers can wait for it to turn non-null.
     */
    private static String error(LoginActivity login, int id) {
        CharSequence error = ((EditText) login.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void mp1SignInWithOneShopOpensHomeAndRemembersTheUser() {
        HomeActivity home = AppDriver.signInMP1();
        // The login kind, shop id and identity fields are stored as preferences for the next
        // start.
        assertEquals("MP1", APSharedPreference.getRememberLoginSelection(home));
        assertEquals(11, APSharedPreference.getRememberShopId(home));
        assertEquals("tech1", APSharedPreference.getRememberUsername(home));
        assertEquals("DLR100", APSharedPreference.getRememberDealerId(home));
        // The remembered password stays out of the device's backups.
        assertEquals(0, home.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }

    @Test
    public void mp1WrongPasswordEmptyFieldAndNoNetworkKeepTheUserOnLogin() {
        AppDriver.waitForServer();
        LoginActivity login = AppDriver.launchToLogin();
        AppDriver.signIn(login, false, "DLR100", "tech1", "wrong");
        // The error appears only once the server has answered, hence the wait on it.
        AppDriver.waitFor(() -> error(login, R.id.txtPassword) != null);
        assertEquals(login.getString(R.string.error_username_or_password_or_dealerid_invalid), error(login, R.id.txtPassword));
        // No next activity was started, so the user is still on login.
        assertNull(AppDriver.peekNext());

        // An empty dealer id, sent with the keyboard's GO key.
        ((EditText) login.findViewById(R.id.txtDealerId)).setText("");
        ((EditText) login.findViewById(R.id.txtDealerId)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // Asserted straight after the editor action with no wait, so this check holds before any
        // server answer.
        assertEquals(login.getString(R.string.error_must_be_one_character), error(login, R.id.txtDealerId));

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the attempt shows an alert dialog instead of leaving login; its
        // title is read from the AlertDialog title view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.signIn(login, false, "DLR100", "tech1", "Tech1Pass!");
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(login.getString(R.string.alert_dialog_title_no_internet_connection), title.getText().toString());
        assertNull(AppDriver.peekNext());
    }

    @Test
    public void mp2SignInWithOneUnitOpensHomeWithASessionRow() {
        HomeActivity home = AppDriver.signInMP2();
        assertEquals("MP2", APSharedPreference.getRememberLoginSelection(home));
        assertEquals("OU-NORTH", SessionDataContext.getCachedSession(home).getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
    }

    @Test
    public void mp2ShortEmailAndPasswordGetTheirFieldErrors() {
        LoginActivity login = AppDriver.launchToLogin();
        AppDriver.signIn(login, true, null, "a@b.c", "123");
        assertEquals(login.getString(R.string.error_must_be_eight_characters), error(login, R.id.txtUsername));
        assertEquals(login.getString(R.string.error_must_be_four_characters), error(login, R.id.txtPassword));
        assertNull(AppDriver.peekNext());
    }

    @Test
    public void severalShopsArePickedOnTheShopScreenThenGoOpensHome() {
        AppDriver.waitForServer();
        AppDriver.signIn(AppDriver.launchToLogin(), false, "DLR100", "advisor2", "Advisor2Pass!");
        OrgAndDeptMasterActivity master = AppDriver.next(OrgAndDeptMasterActivity.class);
        // GO stays disabled until a shop has been picked.
        assertFalse(master.findViewById(R.id.btnGo).isEnabled());

        // Row 1 is the second listed shop, so its name becomes the selection and its id 12 is
        // remembered.
        assertEquals(List.of("Main Street Service", "Harbor Road Service"), pick(master, 1));
        assertEquals("Harbor Road Service", ((TextView) master.findViewById(R.id.txtSelectedCompany)).getText().toString());
        assertEquals(12, APSharedPreference.getRememberShopId(master));
        master.findViewById(R.id.btnGo).performClick();
        AppDriver.next(HomeActivity.class);
    }

    @Test
    public void mp2UserWithTwoUnitsPicksTheSecondAndSeesItsAlbums() {
        HomeActivity home = signInMP2SecondUnit();
        assertEquals("OU-SOUTH", SessionDataContext.getCachedSession(home).getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
        AlbumsTest.openAlbums(home);
        // Albums load asynchronously; the wait ends once the all-albums list has a row.
        AppDriver.waitFor(() -> !AlbumsTest.rows(home, R.id.rcvViewAllAlbums).isEmpty());
        // Only the South unit's repair order is listed, in both the all and the mine lists, so the
        // listed albums follow the picked unit.
        assertEquals(List.of("RO-1004"), AlbumsTest.roNumbers(home, R.id.rcvViewAllAlbums));
        assertEquals(List.of("RO-1004"), AlbumsTest.roNumbers(home, R.id.rcvViewMyAlbums));
    }

    @Test
    public void mp2PickedUnitIsKeptByATokenRefreshAndByTheNextStart() {
        HomeActivity home = signInMP2SecondUnit();
        // The token before the refresh, used to detect its replacement.
        String token = ElviMexCache.getActiveUserSession().getAccessToken();
        // Going from no network at all to Wi-Fi only is what starts the session renewal checked
        // next.
        AppDriver.connect(false, false);
        AppDriver.connect(true, false);
        assertRefreshedWithSouth(home, token);

        // A new start goes straight to home with the stored session, whose unit must still be
        // South.
        AppDriver.launch();
        AppDriver.next(HomeActivity.class);
        assertEquals("OU-SOUTH", ElviMexCache.getActiveUserSession().getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
    }

    /** A 401 on a delete without a body (album) and with one (medium) starts the app's own refresh; the new session keeps the unit. */
    @Test
    public void mp2PickedUnitIsKeptByTheRefreshThatA401Starts() throws Exception {
        HomeActivity home = AlbumsTest.openAlbums(signInMP2SecondUnit());
        AppDriver.waitFor(() -> !AlbumsTest.rows(home, R.id.rcvViewAllAlbums).isEmpty());
        // The server no longer knows the access token, so the album delete below is answered with
        // 401.
        String token = forgetAccessToken();
        AlbumsTest.longPress(home, R.id.rcvViewAllAlbums, 0);
        shadowOf(home).clickMenuItem(R.id.action_view_albums_delete);
        assertRefreshedWithSouth(home, token);
        // The reload replaces the list object, so the wait compares references, not contents.
        List<?> loaded = ElviMexCache.getAllRepairOrderModelList();
        AlbumsTest.pullToRefresh(home, R.id.srlViewAllAlbums);
        AppDriver.waitFor(() -> ElviMexCache.getAllRepairOrderModelList() != loaded);
        assertEquals(List.of("RO-1004"), AlbumsTest.roNumbers(home, R.id.rcvViewAllAlbums));

        // The same check for a delete that carries a body, sent from the full-screen audio viewer
        // of the album's last medium.
        ViewFullScreenAudioActivity viewer = MediaViewersTest.openLastAlbumMedia(home, ViewFullScreenAudioActivity.class);
        token = forgetAccessToken();
        MediaViewersTest.menu(viewer, R.id.action_view_full_screen_media_delete);
        assertRefreshedWithSouth(home, token);
    }

    /** Makes the access token the app holds unknown to the server; returns the one it had. */
    private static String forgetAccessToken() {
        String token = ElviMexCache.getActiveUserSession().getAccessToken();
        // Only the active session's token is overwritten; the returned old token lets the caller
        // wait for its replacement.
        ElviMexCache.getActiveUserSession().setAccessToken("forgotten");
        return token;
    }

    /** Waits until a refreshed session replaces the one holding that token in both caches; each keeps South. */
    private static void assertRefreshedWithSouth(Context context, String token) {
        // The cached session must carry a token other than the old one. After a refresh started by
        // a network change the active session never held "forgotten", so the second wait passes at
        // once.
        AppDriver.waitFor(() -> !token.equals(SessionDataContext.getCachedSession(context).getAccessToken()));
        AppDriver.waitFor(() -> !"forgotten".equals(ElviMexCache.getActiveUserSession().getAccessToken()));
        // Both session copies keep the South unit's cache key after the refresh.
        assertEquals("OU-SOUTH", SessionDataContext.getCachedSession(context).getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
        assertEquals("OU-SOUTH", ElviMexCache.getActiveUserSession().getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
    }

    /** The MP2 user with two organisation units (stubs/server/data.json) signs in, picks the second, and GO. */
    private static HomeActivity signInMP2SecondUnit() {
        AppDriver.waitForServer();
        // true selects the MP2 login kind, so no dealer id is given.
        AppDriver.signIn(AppDriver.launchToLogin(), true, null, "sam.manager@dealer.example", "sampass1");
        OrgAndDeptMasterActivity master = AppDriver.next(OrgAndDeptMasterActivity.class);
        // The picker lists both units in this order; row 1 is South.
        assertEquals(List.of("North Dealership", "South Dealership"), pick(master, 1));
        assertEquals("South Dealership", ((TextView) master.findViewById(R.id.txtSelectedCompany)).getText().toString());
        master.findViewById(R.id.btnGo).performClick();
        return AppDriver.next(HomeActivity.class);
    }

    /** Opens the picker from the selection screen, taps a row and hands the result back; returns the rows listed. */
    static List<String> pick(OrgAndDeptMasterActivity master, int row) {
        // The tap starts the picker; peekNext keeps its intent so the result can be routed back
        // against it, and next then moves on to the picker activity.
        master.findViewById(R.id.rlCompanySelect).performClick();
        Intent pickIntent = AppDriver.peekNext();
        OrgAndDeptDetailActivity detail = AppDriver.next(OrgAndDeptDetailActivity.class);
        RecyclerView items = detail.findViewById(R.id.rvItems);
        // Rows exist only once the list is laid out; the wait needs more children than the row
        // index, e.g. two for row 1.
        AppDriver.waitFor(() -> AppDriver.laidOut(items).getChildCount() > row);
        List<String> listed = new ArrayList<>();
        // Only laid-out child views are read, so a long list yields just the rows that fit.
        for (int i = 0; i < items.getChildCount(); i++) {
            listed.add(((TextView) items.getChildAt(i).findViewById(R.id.txtSimpleStringItem)).getText().toString());
        }
        items.getChildAt(row).performClick();
        // Tapping a row sets the picker's result and finishes it.
        assertTrue(detail.isFinishing());
        // Robolectric does not deliver the result by itself, so it is handed to the selection
        // screen with the picker's code and data.
        shadowOf(master).receiveResult(pickIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        return listed;
    }
}
