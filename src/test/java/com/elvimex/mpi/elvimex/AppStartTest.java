package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.a35.a35permissionsproj.activities.A35PermissionActivity;
import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.activities.LoginActivity;
import com.elvimex.mpi.elvimex.activities.OrgAndDeptMasterActivity;
import com.elvimex.mpi.elvimex.activities.SplashScreenActivity;
import com.elvimex.mpi.elvimex.apis.responses.LoginResponseModel;
import com.elvimex.mpi.elvimex.data.datacontext.SessionDataContext;
import com.elvimex.mpi.elvimex.utils.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

/** The app's start. Run alone (README) it prints each screen it reaches and saves its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstLaunchWithPermissionsAllowedReachesLogin() {
        // launch allows every permission prompt, so the splash can go on to start the Login
        // screen.
        SplashScreenActivity splash = AppDriver.launch();
        AppDriver.screenshot(splash, "1-splash");
        LoginActivity login = AppDriver.next(LoginActivity.class);
        AppDriver.screenshot(login, "2-login");
        AppDriver.waitForServer();
        AppDriver.signIn(login, false, "DLR100", "tech1", "Tech1Pass!");
        AppDriver.screenshot(AppDriver.next(HomeActivity.class), "3-home");
    }

    @Test
    public void rememberedMP1PasswordSignsInAgainAtStart() {
        AppDriver.waitForServer();
        AppDriver.signIn(AppDriver.launchToLogin(), false, "DLR100", "advisor2", "Advisor2Pass!");
        // advisor2 has several shops, so sign-in ends on the shop picker rather than on Home.
        AppDriver.next(OrgAndDeptMasterActivity.class);

        // A second start: statics are reset as for a new process, but the remembered password
        // stays, so the splash signs in without showing Login.
        AppDriver.launch();
        // Several shops: the shop picker again, without the Login screen.
        AppDriver.next(OrgAndDeptMasterActivity.class);
    }

    @Test
    public void cachedMP2SessionIsRefreshedAtStartAndOpensHome() {
        HomeActivity home = AppDriver.signInMP2();
        // The token from the first sign-in, kept to compare with the one the start-up refresh
        // stores.
        String oldToken = SessionDataContext.getCachedSession(home).getAccessToken();

        AppDriver.launch();
        AppDriver.next(HomeActivity.class);
        String newToken = SessionDataContext.getCachedSession(home).getAccessToken();
        assertNotNull(newToken);
        // assertEquals(false, ...) checks that the refresh stored a different access token, not
        // merely that one exists.
        assertEquals(false, newToken.equals(oldToken));
    }

    @Test
    public void expiredMP2SessionGoesToLogin() throws Exception {
        HomeActivity home = AppDriver.signInMP2();
        LoginResponseModel session = SessionDataContext.getCachedSession(home);
        // Sets the refresh token's expiry one minute (60000 ms) in the past, in the app's own date
        // format so the splash can parse it, then writes the session back.
        session.setRefreshTokenExpires(DateHelper.getElviMexDateFormatter().format(new Date(System.currentTimeMillis() - 60000)));
        SessionDataContext.insertCachedSession(session, home);

        AppDriver.launch();
        AppDriver.next(LoginActivity.class);
    }

    @Test
    public void cachedMP2SessionWhoseUnitIsGoneOpensTheUnitPicker() {
        HomeActivity home = AppDriver.signInMP2();
        LoginResponseModel session = SessionDataContext.getCachedSession(home);
        // Gives the selected unit a key the server does not list, so the refreshed session no
        // longer holds it.
        session.getSelectedOrganizationUnit().setOrganizationUnitCacheKey("OU-CLOSED");
        session.getSelectedOrganizationUnit().setOrganizationUnitName("Closed unit");
        SessionDataContext.insertCachedSession(session, home);

        AppDriver.launch();
        OrgAndDeptMasterActivity master = AppDriver.next(OrgAndDeptMasterActivity.class);
        // The picker lists the refreshed session's units; the pick is kept for the next start.
        assertEquals(List.of("North Dealership"), SignInTest.pick(master, 0));
        // The chosen unit is written to the cached session before Go is tapped.
        assertEquals("OU-NORTH", SessionDataContext.getCachedSession(home).getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
        master.findViewById(R.id.btnGo).performClick();
        AppDriver.next(HomeActivity.class);
    }

    @Test
    public void deniedStorageIsAskedAgainAndNeverAskAgainShowsTheJustification() {
        AppDriver.setUpDevice();
        // Built without the launcher intent and without allowPrompts, so the storage prompt stays
        // pending for the test to answer.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent prompt = AppDriver.peekNext();
        assertEquals(A35PermissionActivity.class.getName(), prompt.getComponent().getClassName());
        shadowOf(AppDriver.app()).getNextStartedActivity();
        A35PermissionActivity permissionActivity = Robolectric.buildActivity(A35PermissionActivity.class, prompt).setup().get();
        // Answers the pending prompt with a denial of WRITE_EXTERNAL_STORAGE only.
        permissionActivity.onRequestPermissionsResult(255, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});

        // Back on the splash screen the system still offers the prompt: the app asks again.
        shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Pausing and resuming brings the splash back to the front, where it checks the permission
        // again.
        splash.pause().resume();
        assertEquals(A35PermissionActivity.class.getName(), AppDriver.peekNext().getComponent().getClassName());
        // While the system would still show the prompt, the app starts the prompt again and shows
        // no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Never ask again: the justification dialog instead of a prompt.
        shadowOf(AppDriver.app()).getNextStartedActivity();
        // A denial with no rationale to show is how the platform reports "never ask again".
        shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        splash.pause().resume();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(splash.get().getString(R.string.dialog_message_external_storage_is_necessary), message.getText().toString());
    }
}
