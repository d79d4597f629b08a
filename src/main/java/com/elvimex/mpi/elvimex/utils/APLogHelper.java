/*
 * Ties the A35Log library to the app: one shared instance is registered as its log listener, file
 * logging is switched on by a flag or a saved preference, and write permission to external storage
 * is requested when it is on. Log files the library passes to sendToServer go out as attachments
 * on a send intent started from the context saved by sendCurrentLogFiles, so that call must come
 * first.
 */
package com.elvimex.mpi.elvimex.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.a35.a35permissionsproj.interfaces.IA35PermissionListener;
import com.a35.a35permissionsproj.utils.A35PermissionsHelper;
import com.aldario.a35logger.activities.LogActivityLauncher;
import com.aldario.a35logger.logging.A35Log;
import com.aldario.a35logger.logging.IA35LogListener;
import com.elvimex.mpi.elvimex.utils.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.content.ContentValues.TAG;

public class APLogHelper implements IA35LogListener {

    private static APLogHelper mInstance;

    /**
     * Null until sendCurrentLogFiles runs; afterwards it holds the context passed last, which must
     * be able to start an activity.
     */
    private Context mContext;

    private static LogActivityLauncher mLogActivityLauncher;

    private static LogActivityLauncher getLogActivityLauncher() {
        if(mLogActivityLauncher == null){
            mLogActivityLauncher = new LogActivityLauncher();
        }

        return mLogActivityLauncher;
    }

    private APLogHelper() {
    }

    private static APLogHelper getInstance() {
        if(mInstance == null){
            mInstance = new APLogHelper();
        }

        return mInstance;
    }

    @Override
    public void sendToServer(List<File> logFiles, List<String> tags) {
        emailLogFiles(getInstance().mContext, logFiles);
    }

    public static void setLogLevel(int logLevel) {
        A35Log.setCurrentLogLevel(logLevel);
    }

    /**
     * The listener is registered on every call, even when file logging ends up off; the preference
     * is read with a default of false.
     */
    public static void enableTextFileLogging(Context pParentContext, boolean isDevice) {
        A35Log.setA35LogsListener(APLogHelper.getInstance());
        if(isDevice || APSharedPreference.getIsLoggingEnabled(pParentContext, false)) {
            A35Log.setIsLogToFileEnabled(true);

            requestReadWritePermission(pParentContext);
        } else{
            A35Log.setIsLogToFileEnabled(false);
        }
    }

    public static void sendCurrentLogFiles(Context pParentContext) {
        APLogHelper.getInstance().mContext = pParentContext;

        APLogHelper.getLogActivityLauncher().onSwipeBottomToTop(pParentContext);
    }

    /**
     * Each file becomes a file Uri in EXTRA_STREAM, and the body ends with the device info for the
     * same context; the chooser lets the user pick the app that sends it.
     */
    private void emailLogFiles(Context pParentContext, List<File> pLogFiles){
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@company.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Log files");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Please Review the attached Log files\n\n Device Info: " + DeviceInfo.getInstance(pParentContext).toString());

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : pLogFiles) {

            uris.add(Uri.fromFile(file));
        }

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        pParentContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    private static void requestReadWritePermission(final Context context) {

        try {
            A35Log.v(TAG, "requestReadWritePermission");

            // The outcome is only logged: file logging was already turned on and stays on when
            // permission is denied. Any exception here is caught, so enabling logging itself does
            // not fail.
            A35PermissionsHelper.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, new IA35PermissionListener() {
                @Override
                public void onGranted(String s) {
                    A35Log.v(TAG, "GRANTED: Write Permission");
                }

                @Override
                public void onDenied(String s) {
                    A35Log.v(TAG, "DENIED: Write Permission");
                }
            });
        } catch (Exception e) {
            A35Log.e(TAG, "Error getting read/write permissions: " + e.getMessage());
        }
    }
}
