package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric kit starter (not served by any registry): only the member the app calls.
 * It starts no service and sends nothing anywhere; it only logs that kits were handed to it.
 */
public final class Fabric
{
    private static final String TAG = "Fabric";

    private Fabric()
    {
    }

    /**
     * Logs the kits given; crash reports are left to the platform's own handling.
     */
    public static void with(Context context, Object... kits)
    {
        Log.i(TAG, "Crash reporting stand-in: " + kits.length + " kit(s) given, nothing is reported");
    }
}
