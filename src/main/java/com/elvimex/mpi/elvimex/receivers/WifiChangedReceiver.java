package com.elvimex.mpi.elvimex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.WifiChangedEvent;

/**
 * <h1>WifiChangedReceiver<h1>
 * <p>
 * Receives when wifi gets connected or disconnected.
 * <br/> And it posts an event (wifi connected or disconnected ) to the event bus.
 *
 */
public class WifiChangedReceiver extends BroadcastReceiver {

    /**
     * TAG is name of this class, used for logging and debug purpose.
     * */
    private static final String TAG = "ap_"+WifiChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        A35Log.v(TAG, "onReceive()");
        // Other actions are ignored, so no event is posted for them.
        if (intent.getAction().matches("android.net.wifi.STATE_CHANGE")) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The posted flag is whether the NetworkInfo carried in the intent reports connected.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null && networkInfo.isConnected()) {
                A35Log.v(TAG, "Wifi Connected");
                APBusProvider.post(new WifiChangedEvent(true));
            } else {
                A35Log.v(TAG, "Wifi Disconnected");
                APBusProvider.post(new WifiChangedEvent(false));
            }
        }
    }
}
