package com.elvimex.mpi.elvimex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.InternetChangedEvent;

/**
 * <h1>InternetChangedReceiver<h1>
 * <p>
 * Receives when internet gets connected or disconnected.
 * <br> And it posts an event (Internet is connected or disconnected ) to the event bus.
 *
 */
public class InternetChangedReceiver extends BroadcastReceiver {
    /**
     * TAG is name of this class, used for logging and debug purpose.
     * */
    private static final String TAG = "ap_"+InternetChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        A35Log.v(TAG, "onReceive()");
        // Only connectivity-change broadcasts are handled. Any other action logs and posts
        // nothing.
        if (intent.getAction().matches("android.net.conn.CONNECTIVITY_CHANGE")) {
            ConnectivityManager comanager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = comanager.getActiveNetworkInfo();
            // A null active network counts as disconnected, so each handled broadcast posts
            // exactly one event, either true or false.
            if ( netInfo !=null && netInfo.isConnected() ) {
                A35Log.v(TAG, "Internet Connected");
                APBusProvider.post(new InternetChangedEvent(true));
            } else {
                A35Log.v(TAG, "Internet Disconnected");
                APBusProvider.post(new InternetChangedEvent(false));
            }
        }
    }
}
