package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;


/** J21: the host's network goes away and comes back while Home is shown. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Switches the host's Wi-Fi (and mobile data with it) on or off and sends the system's broadcast. */
    private static void setNetwork(boolean connected, boolean broadcast) {
        ShadowConnectivityManager host = shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, connected);
        host.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        host.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, connected));
        host.setActiveNetworkInfo(connected ? wifi : null);
        if (broadcast) {
            AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppDriver.idle();
        }
    }

    @Test
    public void mp2NetworkLossThenReturnRefreshesTheTokenAndResumesUploads() {
        setNetwork(true, false);
        HomeActivity home = AppDriver.signInMP2();
        assertTrue(ElviMexCache.getInternetConnected() && ElviMexCache.getWifiConnected());

        setNetwork(false, true);
        assertFalse(ElviMexCache.getInternetConnected());

        String token = ElviMexCache.getActiveUserSession().getAccessToken();
        AppDriver.clearStartedServices();
        setNetwork(true, true);
        assertTrue(ElviMexCache.getInternetConnected());
        AppDriver.waitFor(() -> ElviMexCache.getActiveUserSession() != null
                && !token.equals(ElviMexCache.getActiveUserSession().getAccessToken()));
        Intent upload = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(UploadMediaIntentService.class.getName(), upload.getComponent().getClassName());
        assertEquals("OU-NORTH", ElviMexCache.getActiveUserSession().getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
        assertFalse(home.isFinishing());
    }

    @Test
    public void mp2RejectedRefreshDropsTheSessionAndOpensLogin() {
        HomeActivity home = AppDriver.signInMP2();
        SQLiteDatabase database = A35DBHelper.openDatabase(home);
        ContentValues revoked = new ContentValues();
        revoked.put("refreshToken", "revoked");
        database.update("sessionTable", revoked, null, null);
        A35DBHelper.closeDatabase(database);

        setNetwork(false, true);
        setNetwork(true, true);
        AppDriver.waitFor(home::isFinishing);
        assertNull(ElviMexCache.getActiveUserSession());
        assertNull(SessionDataContext.getCachedSession(home));
        AppDriver.next(LoginActivity.class);
    }

    @Test
    public void mp1NetworkLossThenReturnReachesTheAlbumPagesWithTheirOfflineThenOnlineLists() {
        HomeActivity home = AlbumsTest.openAlbums(AppDriver.signInMP1());
        AppDriver.waitFor(() -> !AlbumsTest.rows(home, R.id.rcvViewAllAlbums).isEmpty());
        List<String> shown = AlbumsTest.roNumbers(home, R.id.rcvViewAllAlbums);
        AlbumsTest.saveOfflineAlbum(home, "RO-7001");
        ViewAllAlbumsFragment all = page(home, ViewAllAlbumsFragment.class);
        ViewMyAlbumsFragment my = page(home, ViewMyAlbumsFragment.class);

        setNetwork(false, true);
        assertFalse(ElviMexCache.getInternetConnected());
        assertEquals("RO-7001", all.getDisplayedRepairOrderModelList().get(0).getID());
        assertEquals("RO-7001", my.getDisplayedRepairOrderModelList().get(0).getID());
        setNetwork(true, true);
        assertTrue(ElviMexCache.getInternetConnected());
        assertTrue(all.getDisplayedRepairOrderModelList().isEmpty());
        assertTrue(my.getDisplayedRepairOrderModelList().isEmpty());
        // MP1 lists its server albums throughout.
        assertEquals(shown, AlbumsTest.roNumbers(home, R.id.rcvViewAllAlbums));
        assertFalse(home.isFinishing());
    }

    /** The album page of that type inside Home's albums screen. */
    private static <F extends Fragment> F page(HomeActivity home, Class<F> type) {
        for (Fragment screen : home.getSupportFragmentManager().getFragments()) {
            for (Fragment child : screen.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
