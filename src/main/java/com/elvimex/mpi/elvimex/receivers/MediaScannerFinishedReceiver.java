package com.elvimex.mpi.elvimex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.MediaScanningCompleteEvent;

/**
 * <h1>MediaScannerFinishedReceiver<h1>
 * <p>
 * Receives when MediaScanner finished media scanning operation
 * <br/>  This class receives the intent <b>android.intent.action.MEDIA_SCANNER_FINISHED</b>.
 * And it posts an event (scanning complete ) to the event bus.
 *
 */
public class MediaScannerFinishedReceiver extends BroadcastReceiver {

    /**
     * TAG is name of this class, used for logging and debug purpose.
     * */
    private static final String TAG = "ap_"+MediaScannerFinishedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        A35Log.v(TAG, "onReceive()");
        // Only the scanner-finished action posts an event. The event carries no data, so
        // subscribers learn that a scan ended but not which files were scanned.
        if (intent.getAction().matches("android.intent.action.MEDIA_SCANNER_FINISHED")) {
            APBusProvider.post(new MediaScanningCompleteEvent());
        }
    }
}
