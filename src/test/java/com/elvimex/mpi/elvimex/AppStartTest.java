package com.elvimex.mpi.elvimex;

import com.elvimex.mpi.elvimex.activities.LoginActivity;
import com.elvimex.mpi.elvimex.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J1 start. Run alone (README) it prints each screen it reaches and saves its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstLaunchWithPermissionsAllowedReachesLogin() {
        SplashScreenActivity splash = AppDriver.launch();
        AppDriver.screenshot(splash, "1-splash");
        LoginActivity login = AppDriver.next(LoginActivity.class);
        AppDriver.screenshot(login, "2-login");
    }
}
