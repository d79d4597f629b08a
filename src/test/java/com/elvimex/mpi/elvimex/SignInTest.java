package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;

import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2, J3: sign-in from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void mp1SignInWithOneShopOpensHome() {
        HomeActivity home = AppDriver.signInMP1();
        assertEquals("MP1", APSharedPreference.getRememberLoginSelection(home));
        assertEquals(11, APSharedPreference.getRememberShopId(home));
    }

    @Test
    public void mp2SignInWithOneUnitOpensHome() {
        HomeActivity home = AppDriver.signInMP2();
        assertEquals("MP2", APSharedPreference.getRememberLoginSelection(home));
    }
}
