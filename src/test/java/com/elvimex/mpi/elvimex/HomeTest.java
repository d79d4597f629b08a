/*
 * Robolectric tests of Home's navigation drawer and of logout, for MP1 and MP2 sign-ins made
 * through AppDriver. The helpers render the window frame by frame on the main looper so the
 * drawer's slide completes, open the drawer through the toolbar's image button, and click a drawer
 * row by adapter position; other tests reuse tapDrawerItem and shown. The tests check which
 * fragment and title each row opens and how Back behaves. They also check what logout's Yes and No
 * clear or keep in preferences, in the cache and in the stored session.
 */
package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.activities.LoginActivity;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.SessionDataContext;
import com.elvimex.mpi.elvimex.fragments.CameraRollFragment;
import com.elvimex.mpi.elvimex.fragments.CaptureMediaPagerFragment;
import com.elvimex.mpi.elvimex.fragments.LegalFragment;
import com.elvimex.mpi.elvimex.fragments.SettingsFragment;
import com.elvimex.mpi.elvimex.fragments.ViewAlbumPageViewerFragment;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Home and its drawer, and logout: from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Lays out and draws the screen for a second of frames, so the drawer's slide settles. */
    static void frames(Activity activity) {
        // The drawing target is a fixed 720 by 1280 bitmap, the same size the decor view is
        // measured and laid out at below.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        View root = activity.getWindow().getDecorView();
        // Twenty rounds of 50 ms make one second of looper time; each round measures, lays out and
        // draws before the clock moves.
        for (int i = 0; i < 20; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            root.draw(canvas);
            // Advancing the main looper runs the animation steps and other work posted for that 50
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens the drawer with the toolbar's menu button. */
    static void openDrawer(HomeActivity home) {
        // Rendering first gives the toolbar a layout before its children are searched.
        frames(home);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Clicks every ImageButton among the toolbar's direct children; the assertion below fails
        // if none of them opened the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(home);
        assertTrue(home.mNavDrawerFragment.isDrawerOpen());
    }

    /** Opens the drawer and taps its entry at the position. */
    static void tapDrawerItem(HomeActivity home, int position) {
        openDrawer(home);
        RecyclerView items = home.findViewById(R.id.navDrawerItemRecyclerView);
        // The holder is looked up by adapter position, so if that row has no holder the lookup
        // returns null and the click throws.
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        frames(home);
    }

    /**
     * The fragment currently in Home's content placeholder, or null if there is none.
     */
    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragPlaceholder);
    }

    private static void assertShown(HomeActivity home, Class<?> screen, String title) {
        assertEquals(screen, shown(home).getClass());
        assertEquals(title, home.getSupportActionBar().getTitle());
        // A drawer tap must also leave the drawer closed.
        assertFalse(home.mNavDrawerFragment.isDrawerOpen());
    }

    @Test
    public void mp2HomeOpensOnCameraAndEachDrawerItemOpensItsScreen() {
        HomeActivity home = AppDriver.signInMP2();
        frames(home);
        assertShown(home, CaptureMediaPagerFragment.class, "Camera");
        RecyclerView items = home.findViewById(R.id.navDrawerItemRecyclerView);
        // The MP2 drawer has six entries: positions 0 to 4 open screens, and position 5 is the
        // logout used in the test below.
        assertEquals(6, items.getAdapter().getItemCount());

        tapDrawerItem(home, 1);
        assertShown(home, ViewAlbumPageViewerFragment.class, "Albums");
        tapDrawerItem(home, 2);
        assertShown(home, CameraRollFragment.class, "Camera roll");
        tapDrawerItem(home, 3);
        assertShown(home, SettingsFragment.class, "Settings");
        tapDrawerItem(home, 4);
        assertShown(home, LegalFragment.class, "Legal");
        tapDrawerItem(home, 0);
        assertShown(home, CaptureMediaPagerFragment.class, "Camera");
    }

    @Test
    public void mp1DrawerHasNoSettingsAndBackClosesItThenLeavesOnSecondPressWithinTwoSeconds() {
        HomeActivity home = AppDriver.signInMP1();
        RecyclerView items = home.findViewById(R.id.navDrawerItemRecyclerView);
        // The MP1 drawer has five entries with no Settings, so Legal moves to position 3 and
        // logout to 4.
        assertEquals(5, items.getAdapter().getItemCount());
        tapDrawerItem(home, 1);
        assertShown(home, ViewAlbumPageViewerFragment.class, "Albums");
        tapDrawerItem(home, 2);
        assertShown(home, CameraRollFragment.class, "Camera roll");
        tapDrawerItem(home, 3);
        assertShown(home, LegalFragment.class, "Legal");

        openDrawer(home);
        // With the drawer open, Back only closes it, and Home stays.
        home.onBackPressed();
        frames(home);
        assertFalse(home.mNavDrawerFragment.isDrawerOpen());
        assertFalse(home.isFinishing());

        // The first Back with the drawer closed shows the exit toast instead of finishing.
        home.onBackPressed();
        assertEquals("Please press back again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next Back counts as a first press again
        // and Home stays; the press right after it finishes Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Taps the logout entry at that position, expects a showing AlertDialog, presses the given
     * button, then idles so the answer is handled.
     */
    private static void answerLogout(HomeActivity home, int position, int button) {
        tapDrawerItem(home, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    @Test
    public void mp1LogoutYesClearsTheStoredCredentialsAndOpensLogin() {
        HomeActivity home = AppDriver.signInMP1();
        answerLogout(home, 4, DialogInterface.BUTTON_POSITIVE);
        // Home is gone, its "Logging out" progress dismissed: Back on Login does not return to it.
        assertTrue(home.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Every remembered credential is reset: the strings to empty, and the shop and client IDs
        // to 0.
        assertEquals("", APSharedPreference.getRememberPassword(home));
        assertEquals("", APSharedPreference.getRememberDealerId(home));
        assertEquals("", APSharedPreference.getRememberUsername(home));
        assertEquals(0, APSharedPreference.getRememberShopId(home));
        assertEquals(0, APSharedPreference.getRememberClientId(home));
        LoginActivity login = AppDriver.next(LoginActivity.class);
        // Without Remember me, the login form opens with an empty user name.
        assertEquals("", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
    }

    @Test
    public void mp1LogoutKeepsTheUserNameWhenRememberMeWasChecked() {
        // This test signs in through the Login screen itself instead of signInMP1, so it can check
        // Remember me first; it waits for the server before launching.
        AppDriver.waitForServer();
        LoginActivity login = AppDriver.launchToLogin();
        ((CheckBox) login.findViewById(R.id.cbRememberMe)).setChecked(true);
        AppDriver.signIn(login, false, "DLR100", "tech1", "Tech1Pass!");
        HomeActivity home = AppDriver.next(HomeActivity.class);
        answerLogout(home, 4, DialogInterface.BUTTON_POSITIVE);

        // The password is still cleared; only the user name survives logout.
        assertEquals("", APSharedPreference.getRememberPassword(home));
        login = AppDriver.next(LoginActivity.class);
        assertEquals("tech1", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
    }

    @Test
    public void mp2LogoutNoKeepsTheUserInAndYesDropsTheSession() {
        HomeActivity home = AppDriver.signInMP2();
        frames(home);
        // Drains the started-activity list so that the check after No sees only what logout
        // starts.
        while (shadowOf(home.getApplication()).getNextStartedActivity() != null) {
            // the camera page's own permission prompt is not under test here
        }
        // After No, nothing is started, the session stays in the cache and in storage, and the
        // camera screen is shown with the drawer closed.
        answerLogout(home, 5, DialogInterface.BUTTON_NEGATIVE);
        assertNull(AppDriver.peekNext());
        assertNotNull(ElviMexCache.getActiveUserSession());
        assertNotNull(SessionDataContext.getCachedSession(home));
        assertShown(home, CaptureMediaPagerFragment.class, "Camera");

        // Yes drops the session from both places and opens Login.
        answerLogout(home, 5, DialogInterface.BUTTON_POSITIVE);
        assertNull(ElviMexCache.getActiveUserSession());
        assertNull(SessionDataContext.getCachedSession(home));
        AppDriver.next(LoginActivity.class);
    }
}
