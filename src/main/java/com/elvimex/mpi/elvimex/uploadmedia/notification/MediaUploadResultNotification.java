/*
 * Posts one notification with the caller's title and message as soon as it is constructed. The
 * constructor first takes the next id from a counter kept in shared preferences, then builds the
 * notification on a channel named after the app package. On Android 8 and above, it creates that
 * channel before posting.
 */
package com.elvimex.mpi.elvimex.uploadmedia.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;

/**
 * <h1>MediaUploadResultNotification</h1>
 * <p>
 * 1. Creates a notification with given title & message
 * <br/> 2. Assigns unique id to notification
 */
public class MediaUploadResultNotification {
    private Context context;
    private int notificationId;
    private String title, message;

    public MediaUploadResultNotification(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        // The id must be assigned before showNotification runs, because notify uses it, and a
        // distinct id keeps earlier result notifications from being replaced.
        this.notificationId = getNotificationId(context);
        showNotification();
    }

    /*
     * 1. Creates a notification with given title & message
     * */
    private void showNotification() {
        //get app package name
        String chanelID = context.getPackageName();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //Create Notification channel for Android 8 and above
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every notification.
            NotificationChannel channel = new NotificationChannel(chanelID,
                    "Media Upload Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, chanelID)
                .setSmallIcon(R.mipmap.ic_ap_launcher)
                .setContentTitle(title)
                .setContentText(message);

        Notification notifications = notification.build();
        notificationManager.notify(notificationId, notifications);
    }

    /*
     * 2. Assigns unique id to notification
     * */
    private int getNotificationId(Context context) {
        notificationId = APSharedPreference.getLastNotificationId(context) + 1;
        // Wraps the counter: a stored last id of MAX_VALUE - 1 yields MAX_VALUE, which becomes 1.
        if (notificationId == Integer.MAX_VALUE) {
            notificationId = 1;
        }
        // Stores the id so the next instance, even after a restart, continues from it.
        APSharedPreference.setLastNotificationId(context, notificationId);
        return notificationId;
    }
}
