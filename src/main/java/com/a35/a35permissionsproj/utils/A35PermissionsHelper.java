/*
 * Entry point for requesting a permission. If the permission is already granted, it calls
 * onGranted synchronously on the caller's thread. Otherwise it stores the listener in
 * A35PermissionActivity's static field and launches that activity, which then reports exactly one
 * result.
 */
package com.a35.a35permissionsproj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.a35.a35permissionsproj.R;
import com.a35.a35permissionsproj.activities.A35PermissionActivity;
import com.a35.a35permissionsproj.interfaces.IA35PermissionListener;

public class A35PermissionsHelper {

    public static void requestPermission(Context context, String permission, IA35PermissionListener permissionListener) {
        // Falls back to the built-in rationale title and message strings.
        requestPermission(context, permission, permissionListener, R.string.permission_request_rationale_title, R.string.permission_request_rationale_message);
    }

    public static void requestPermission(final Context context, final String permission, final IA35PermissionListener permissionListener, final int titleId, final int messageId) {

        boolean isGranted = A35PermissionActivity.isGranted(context, permission);

        if (isGranted) {
            permissionListener.onGranted(permission);
            return;
        }

        // Set before startActivity so the activity finds it. A second call before the first one
        // finishes replaces it, so only the latest listener is notified.
        A35PermissionActivity.setPermissionListener(permissionListener);

        Intent intent = new Intent(context, A35PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(A35PermissionActivity.KEY_PERMISSION, permission);

        intent.putExtra(A35PermissionActivity.KEY_RATIONALE_TITLE_ID, titleId);
        intent.putExtra(A35PermissionActivity.KEY_RATIONALE_MESSAGE_ID, messageId);
        // Needed so that a non-Activity context, such as an application context, can start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean hasPermission(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * All three conditions are needed. Before any request, shouldShowRequestPermissionRationale
     * also returns false, so only the saved flag tells a first-time request apart from "never ask
     * again".
     */
    public static boolean hasDeniedPermissionWithNeverAskAgain(Activity activity, String permission) {
        return !hasPermission(activity, permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                && A35PermissionSharedPreferencesHelper.getInstance(activity).hasUserRequestedPermission(permission);
    }
}
