package com.elvimex.mpi.elvimex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.services.UploadMediaIntentService;

/**
 * <h1>UploadMediaNotificationReceiver<h1>
 * <p>
 * Receives media upload cancel notification event.
 * <br/> While cancel the upload, this class cancels the <b>UploadMediaIntentService</b> service.
 *
 */
public class UploadMediaNotificationReceiver extends BroadcastReceiver{
    /**
     * TAG is name of this class, used for logging and debug purpose.
     * */
    private static final String TAG = "ap_"+UploadMediaNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent t_intent) {
        A35Log.v(TAG, "onReceive()");
        // A missing "cancelNotification" extra reads as false. Only an intent that sets it to true
        // cancels the upload service; any other broadcast only logs.
        boolean isCancelNotification = t_intent.getBooleanExtra("cancelNotification",false);
        if (isCancelNotification){
            UploadMediaIntentService.cancelUploadMediaService(context);
        }
    }
}
