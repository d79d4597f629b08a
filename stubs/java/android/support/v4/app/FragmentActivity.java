package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the old support-library FragmentActivity (not served by any registry). Glide 3.8.0
 * names it in an overload of Glide.with and in an instanceof check, so the class only has to exist;
 * the app never passes one. It extends Activity because Glide hands it on where a Context is
 * expected, which must hold for Glide's classes to pass verification on the device.
 */
public class FragmentActivity extends Activity
{
}
