package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * the user-agent helper the app calls.
 */
public final class Util
{
    private Util()
    {
    }

    /**
     * "applicationName/versionName (Linux;Android release)", e.g. "App/1.2 (Linux;Android 10)";
     * the version reads "?" when the package cannot be looked up.
     */
    public static String getUserAgent(Context context, String applicationName)
    {
        String versionName;
        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
