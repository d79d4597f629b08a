package com.elvimex.mpi.elvimex.uploadmedia.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.requests.mp1.GetUploadUrlRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.responses.mp1.GetUploadUrlResponseModelMP1;
import com.elvimex.mpi.elvimex.apis.services.GetUploadURLIntentService;
import com.elvimex.mpi.elvimex.database.UploadMediaDBMP1;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.elvimex.mpi.elvimex.models.mp1.UploadMediaDBModel;
import com.elvimex.mpi.elvimex.uploadmedia.notification.MediaUploadResultNotification;
import com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.NetworkUtil;

/**
 * <h1>GetUploadURLResultReceiver<h1>
 * <p><br/>
 * 1. Receives response from <b>GetUploadURLIntentService</b> <br/>
 * 2. If URLs received success, <br/>
 * 2.1. Update the upload URLs on main table <br/>
 * 2.2. Call media upload with updated details <br/>
 * 3. If URLs received failed, <br/>
 * 3.1. Shows notification with the corresponding failed response message <br/>
 * 3.2. Re insert the data to upload table from main table <br/>
 * 3.3. Calls uploadCallForNextMedia method to upload next media <br/>
 *
 */
public class GetUploadURLResultReceiver extends ResultReceiver {

    /*
     * Initializing variables
     * */
    Context context;
    private UploadMediaDBMP1 uploadMediaDBMP1;
    private GetUploadUrlResponseModelMP1 uploadUrlResponseModelMP1;
    private String responseMessage;
    private int responseCode;
    private String vIN;
    private String roId;
    private int row_id;

    public GetUploadURLResultReceiver(Context mainActivity, Handler handler) {
        super(handler);
        context = mainActivity;
        uploadMediaDBMP1 = new UploadMediaDBMP1(context);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // This is cleared first, so every result code ends the in-flight state.
        MediaUploadIntentService.isIntentServiceRunning = false;
        getIntentData(resultData);
        switch (resultCode) {
            // The URLs are stored on the row first and the row is read back. Upload details then
            // come from the database, not from the response directly.
            case 8: // URLs received
                uploadMediaDBMP1.updateURLs(row_id, uploadUrlResponseModelMP1);
                UploadMediaDBModel uploadMediaDBModel = uploadMediaDBMP1.getUploadTableRowData(row_id);
                // callMediaUpload reads fields without a null check, so a row must exist for
                // row_id.
                callMediaUpload(uploadMediaDBModel);
                break;
            case 9: // getting URLs failed
                new MediaUploadResultNotification(context,
                        context.getResources().getString(R.string.getting_media_urls_failed),
                        responseMessage);
                // On a URL failure the chain still continues to the next queued item, unlike a
                // failed add-file result.
                reInsertDataToMediaUpload();
                uploadCallForNextMedia();
                break;
        }
        super.onReceiveResult(resultCode, resultData);
    }

    /*
     * Get intent data from GetUploadURLIntentService service
     * */
    private void getIntentData(Bundle resultData) {
        // getParcelable returns null when the key is absent. The model is used only for code 8.
        uploadUrlResponseModelMP1 = resultData.getParcelable("uploadUrlResponseModelMP1");
        responseMessage = resultData.getString("responseMessage");
        responseCode = resultData.getInt("responseCode");
        vIN = resultData.getString("vIN");
        roId = resultData.getString("repairOrderID");
        row_id = resultData.getInt("row_id");
    }

    /*
     * Starts MediaUploadIntentService to upload the media
     * */
    public void callMediaUpload(UploadMediaDBModel uploadMediaDBModel) {
        // This receiver handles the upload result. new Handler() needs a Looper on the current
        // thread.
        MediaUploadResultReceiver mediaUploadResultReceiver = new MediaUploadResultReceiver(context, new Handler());
        //Create intent to call MediaUploadIntentService service
        Intent mediaUploadIntentService = new Intent(context, MediaUploadIntentService.class);
        // These extra keys are what MediaUploadIntentService reads, so renaming one here alone
        // breaks the hand-off.
        mediaUploadIntentService.putExtra("receiver", mediaUploadResultReceiver);
        mediaUploadIntentService.putExtra("mediaURL", uploadMediaDBModel.getMediaUploadURL());
        mediaUploadIntentService.putExtra("fileAbsolutePath", uploadMediaDBModel.getMediaLocalPath());
        mediaUploadIntentService.putExtra("mediaFormat", uploadMediaDBModel.getMediaFormat());
        mediaUploadIntentService.putExtra("fileName", uploadMediaDBModel.getFileName());
        // The row id is returned in the upload result so the next step can find the same row.
        mediaUploadIntentService.putExtra("row_id", uploadMediaDBModel.getRow_id());
        context.startService(mediaUploadIntentService);
    }

    /*
     * Re insert failed media to upload table
     * */
    private void reInsertDataToMediaUpload() {
        // The copy gets a new row with only format, paths, repair order id and VIN. URLs from this
        // attempt are not kept.
        UploadMediaDBModel mediaModel = uploadMediaDBMP1.getUploadTableRowData(row_id);
        if (mediaModel != null) {
            uploadMediaDBMP1.insertMediaData(mediaModel.getMediaFormat(),
                    mediaModel.getMediaLocalPath(),
                    mediaModel.getThumbnailLocalPath(),
                    mediaModel.getRoId(),
                    mediaModel.getVin());
        }
        //Delete the failed data from main table
        uploadMediaDBMP1.deleteUploadedMediaData(row_id);
    }

    /*
     * Calls upload for the next media when current media upload finished
     * 1. Checks for internet connection
     * 2. Get the first row data from upload table
     * 3. Calls get URLs for next media upload
     * */
    private void uploadCallForNextMedia() {
        boolean isInternetAvailable = NetworkUtil.isInternetAvailable(context);
        if (isInternetAvailable) {
            // A null result means the upload table is empty, and the chain stops. Without internet
            // it also stops.
            UploadMediaDBModel uploadMediaDBModel = uploadMediaDBMP1.getUploadTableFirstRowData();
            if (uploadMediaDBModel != null) {
                getUploadURLs(uploadMediaDBModel);
            }
        }
    }

    /*
     * Common data for request for MP1
     * */
    private RepairOrdersRequestUserInfoModelMP1 frameDataForMP1() {
        // Stored credentials and ids are resent with every request.
        String username = APSharedPreference.getRememberUsername(context);
        String password = APSharedPreference.getRememberPassword(context);
        int clientId = APSharedPreference.getRememberClientId(context);
        String dealerId = APSharedPreference.getRememberDealerId(context);
        int shopId = APSharedPreference.getRememberShopId(context);

        //Create request object
        RepairOrdersRequestUserInfoModelMP1 userInfo = new RepairOrdersRequestUserInfoModelMP1(dealerId, username, password, clientId, shopId);
        return userInfo;
    }

    /*
     * Calls GetUploadURLIntentService service to get URLs for multiple media
     * */
    private void getUploadURLs(UploadMediaDBModel uploadMediaDBModel) {
        // Each URL request gets a new instance of this class, so its response fields belong to
        // that request only.
        GetUploadURLResultReceiver getUploadURLResultReceiver = new GetUploadURLResultReceiver(context, new Handler());
        //Create intent to call GetUploadURLIntentService service
        Intent getUploadURLIntentService = new Intent(context, GetUploadURLIntentService.class);
        //Add complete MediaData
        GetUploadUrlRequestModelMP1 request = new GetUploadUrlRequestModelMP1(frameDataForMP1(),
                uploadMediaDBModel.getMediaFormat(),
                Integer.parseInt(uploadMediaDBModel.getRoId()),
                uploadMediaDBModel.getVin());

        getUploadURLIntentService.putExtra("request", request);
        //Add subsequent values to intent
        getUploadURLIntentService.putExtra("receiver", getUploadURLResultReceiver);
        //add extras for notification
        getUploadURLIntentService.putExtra("repairOrderID", uploadMediaDBModel.getRoId());
        getUploadURLIntentService.putExtra("vIN", uploadMediaDBModel.getVin());
        // The row id is echoed back in the result bundle and read into row_id above.
        getUploadURLIntentService.putExtra("row_id", uploadMediaDBModel.getRow_id());
        context.startService(getUploadURLIntentService);
    }
}
