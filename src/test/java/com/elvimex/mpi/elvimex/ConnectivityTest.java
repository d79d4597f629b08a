/*
 * Robolectric tests that take the host's network away and bring it back while Home is shown, then
 * check how the app reacts. For MP2, the session token is refreshed and uploads restart, and a
 * refused refresh ends on Login. For MP1 and MP2, the album pages move between their offline and
 * online lists. Each test signs in through AppDriver, switches connectivity with
 * AppDriver.connect, and polls the state cached in ElviMexCache instead of sleeping for fixed
 * times. The page helper reaches the album fragments nested inside Home's albums screen so their
 * displayed lists can be read directly.
 */
package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.Fragment;

import com.a35.a35sqlutil.utils.A35DBHelper;
import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.activities.LoginActivity;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.SessionDataContext;
import com.elvimex.mpi.elvimex.fragments.ViewAllAlbumsFragment;
import com.elvimex.mpi.elvimex.fragments.ViewMyAlbumsFragment;
import com.elvimex.mpi.elvimex.services.UploadMediaIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The host's network goes away and comes back while Home is shown. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Test
    public void mp2NetworkLossThenReturnRefreshesTheTokenAndResumesUploads() {
        // Both flags start up; the assertion after sign-in confirms that the cache reports
        // internet and wifi as connected.
        AppDriver.connect(true, true);
        HomeActivity home = AppDriver.signInMP2();
        assertTrue(ElviMexCache.getInternetConnected() && ElviMexCache.getWifiConnected());

        AppDriver.connect(false, false);
        assertFalse(ElviMexCache.getInternetConnected());

        // The token is read while offline, before the network returns, so the wait below can tell
        // a refreshed token from the one issued at sign-in.
        String token = ElviMexCache.getActiveUserSession().getAccessToken();
        // Clearing the started-service record here means the next started service read below
        // belongs to the reconnect.
        AppDriver.clearStartedServices();
        AppDriver.connect(true, true);
        assertTrue(ElviMexCache.getInternetConnected());
        // The null check keeps the lambda from throwing while no session is active; the wait ends
        // only once a session holds a different access token.
        AppDriver.waitFor(() -> ElviMexCache.getActiveUserSession() != null
                && !token.equals(ElviMexCache.getActiveUserSession().getAccessToken()));
        // The first service started after the reconnect must be the upload service.
        Intent upload = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(UploadMediaIntentService.class.getName(), upload.getComponent().getClassName());
        // The refreshed session keeps the organization unit that was selected at sign-in.
        assertEquals("OU-NORTH", ElviMexCache.getActiveUserSession().getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
        assertFalse(home.isFinishing());
    }

    @Test
    public void mp2RejectedRefreshDropsTheSessionAndOpensLogin() {
        HomeActivity home = AppDriver.signInMP2();
        // The update has a null where clause, so every row of the session table gets the revoked
        // refresh token, and the next refresh attempt uses it.
        SQLiteDatabase database = A35DBHelper.openDatabase(home);
        ContentValues revoked = new ContentValues();
        revoked.put("refreshToken", "revoked");
        database.update("sessionTable", revoked, null, null);
        A35DBHelper.closeDatabase(database);

        // Going offline and back online is what triggers the refresh; with the revoked token it
        // fails and Home finishes.
        AppDriver.connect(false, false);
        AppDriver.connect(true, true);
        AppDriver.waitFor(home::isFinishing);
        // The session is dropped from the in-memory cache and from the stored session alike.
        assertNull(ElviMexCache.getActiveUserSession());
        assertNull(SessionDataContext.getCachedSession(home));
        // Login must be the next activity started.
        AppDriver.next(LoginActivity.class);
    }

    @Test
    public void mp1NetworkLossThenReturnReachesTheAlbumPagesWithTheirOfflineThenOnlineLists() {
        // The wait makes sure the All list has server rows before their RO numbers are recorded
        // for the comparison at the end.
        HomeActivity home = AlbumsTest.openAlbums(AppDriver.signInMP1());
        AppDriver.waitFor(() -> !AlbumsTest.rows(home, R.id.rcvViewAllAlbums).isEmpty());
        List<String> shown = AlbumsTest.roNumbers(home, R.id.rcvViewAllAlbums);
        // The offline album is saved before the network goes, so both pages have it to show while
        // offline.
        AlbumsTest.saveOfflineAlbum(home, "RO-7001");
        ViewAllAlbumsFragment all = page(home, ViewAllAlbumsFragment.class);
        ViewMyAlbumsFragment my = page(home, ViewMyAlbumsFragment.class);

        AppDriver.connect(false, false);
        assertFalse(ElviMexCache.getInternetConnected());
        // Offline, each page's displayed repair-order list starts with the saved offline album.
        assertEquals("RO-7001", all.getDisplayedRepairOrderModelList().get(0).getID());
        assertEquals("RO-7001", my.getDisplayedRepairOrderModelList().get(0).getID());
        AppDriver.connect(true, true);
        assertTrue(ElviMexCache.getInternetConnected());
        // Back online, both pages' displayed lists are empty, while the All recycler view still
        // shows the same RO numbers it showed before going offline.
        assertTrue(all.getDisplayedRepairOrderModelList().isEmpty());
        assertTrue(my.getDisplayedRepairOrderModelList().isEmpty());
        // MP1 lists its server albums throughout.
        assertEquals(shown, AlbumsTest.roNumbers(home, R.id.rcvViewAllAlbums));
        assertFalse(home.isFinishing());
    }

    /** A search offline hides the offline album; when the network returns, the server album it shows stays. */
    @Test
    public void mp2ReturnAfterASearchKeepsTheServerAlbumsTheSearchShows() {
        HomeActivity home = AlbumsTest.openAlbums(AppDriver.signInMP2());
        // The MP2 All list must first show its two server albums.
        AppDriver.waitFor(() -> AlbumsTest.rows(home, R.id.rcvViewAllAlbums).size() == 2);
        AlbumsTest.saveOfflineAlbum(home, "RO-7001");
        AppDriver.connect(false, false);
        AlbumsTest.search(home, "2T1BUR");
        // Offline, the search result has a row with an empty RO number followed by RO-1002.
        assertEquals(List.of("", "RO-1002"), AlbumsTest.roNumbers(home, R.id.rcvViewAllAlbums));

        AppDriver.connect(true, true);
        // Back online, only RO-1002 is left, in both the All and the My lists.
        assertEquals(List.of("RO-1002"), AlbumsTest.roNumbers(home, R.id.rcvViewAllAlbums));
        assertEquals(List.of("RO-1002"), AlbumsTest.roNumbers(home, R.id.rcvViewMyAlbums));
        assertFalse(home.isFinishing());
    }

    /** The album page of that type inside Home's albums screen. */
    private static <F extends Fragment> F page(HomeActivity home, Class<F> type) {
        // Searches exactly one level down: each fragment Home holds, then that fragment's child
        // fragments.
        for (Fragment screen : home.getSupportFragmentManager().getFragments()) {
            for (Fragment child : screen.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        // Failing as an assertion reports a missing page as a test failure, instead of a null
        // value failing later.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
