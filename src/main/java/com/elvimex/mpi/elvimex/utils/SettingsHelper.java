package com.elvimex.mpi.elvimex.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.aldario.a35logger.logging.A35Log;

/**
 * Opens system settings screens.
 */
public class SettingsHelper
{
    private static final String TAG = "ap_" + SettingsHelper.class.getSimpleName();

    /**
     * Opens the system "App info" screen of this app, where the user can grant permissions that
     * were denied with "never ask again". It opens in the app's own task, so Back returns to
     * the caller, whose onResume checks the permissions again.
     */
    public static void startInstalledAppDetailsActivity(Activity activity)
    {
        if (activity == null)
        {
            A35Log.e(TAG, "activity = null");
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
