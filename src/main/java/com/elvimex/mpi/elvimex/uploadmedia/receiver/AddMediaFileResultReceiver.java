package com.elvimex.mpi.elvimex.uploadmedia.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.requests.mp1.GetUploadUrlRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.services.GetUploadURLIntentService;
import com.elvimex.mpi.elvimex.asynctasks.mp1.DeleteSandboxMediaAsyncTaskMP1;
import com.elvimex.mpi.elvimex.database.UploadMediaDBMP1;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.elvimex.mpi.elvimex.models.mp1.UploadMediaDBModel;
import com.elvimex.mpi.elvimex.uploadmedia.notification.MediaUploadResultNotification;
import com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.NetworkUtil;

/**
 * <h1>AddMediaFileResultReceiver</h1>
 * <p>
 * 1. Receives the result of adding an uploaded media file
 * <br/> 2. If media upload success, <br/>
 * 2.1. Shows Notification with corresponding success message <br/>
 * 2.2. Deletes the local media and its data from main table <br/>
 * 2.3. Calls uploadCallForNextMedia method
 * <br/> 3. If media upload failed, <br/>
 * 3.1. Shows Notification with corresponding failed message <br/>
 * 3.2. Update media status on main table with the response code <br/>
 * 3.3. Re insert the failed media to upload table <br/>
 * 3.4. Delete the failed data from main table
 */
public class AddMediaFileResultReceiver extends ResultReceiver {

    //Initialize variables
    Context context;
    private UploadMediaDBMP1 uploadMediaDBMP1;
    private String responseMessage, fileName;
    private int row_id, responseCode;

    /*
     * Constructor
     * */
    public AddMediaFileResultReceiver(Context mainActivity, Handler handler) {
        super(handler);
        context = mainActivity;
        uploadMediaDBMP1 = new UploadMediaDBMP1(context);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // This is cleared before anything else, so the in-flight flag drops for every result code,
        // including unknown ones.
        MediaUploadIntentService.isIntentServiceRunning = false;
        // Fields are overwritten on every result. Missing int keys read as 0, and missing strings
        // read as null.
        getIntentData(resultData);
        // Codes other than 6 and 7 only clear the flag and reach super.
        switch (resultCode) {
            case 6: // upload success
                new MediaUploadResultNotification(context,
                        context.getResources().getString(R.string.Success),
                        fileName + context.getResources().getString(R.string.media_file_uploaded_successfully));
                // This must run before deleteUploadedMediaData. It looks up the local paths by
                // row_id, and once the row is gone the lookup returns null and no files are
                // deleted.
                deleteLocalMedia();
                uploadMediaDBMP1.deleteUploadedMediaData(row_id);
                // Only the success path chains to the next queued media.
                uploadCallForNextMedia();
                break;
            case 7: // upload failed
                new MediaUploadResultNotification(context,
                        fileName + context.getResources().getString(R.string.media_file_uploading_failed),
                        responseMessage);
                // The status is written to the row before it is copied and deleted.
                uploadMediaDBMP1.updateAddMediaFileStatus(row_id, responseCode);
                // This must precede the delete below, because the copy is read from the row_id
                // row. Only format, paths, repair order id and VIN are copied, so the new row has
                // no URLs.
                reInsertDataToMediaUpload();
                uploadMediaDBMP1.deleteUploadedMediaData(row_id);
                break;
        }
        super.onReceiveResult(resultCode, resultData);
    }

    /*
     * Reads the result data
     * */
    private void getIntentData(Bundle resultData) {
        responseMessage = resultData.getString("responseMessage");
        responseCode = resultData.getInt("responseCode");
        row_id = resultData.getInt("row_id");
        fileName = resultData.getString("fileName");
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
            // A null result means the upload table is empty, and the chain ends. Without internet
            // it also ends here.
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
        // Stored credentials and ids are resent with every URL request.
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
        // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread.
        // Each request gets its own receiver, so result fields are never shared.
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
        // The row id travels with the request and comes back in the result bundle, so the receiver
        // knows which row to update.
        getUploadURLIntentService.putExtra("row_id", uploadMediaDBModel.getRow_id());
        context.startService(getUploadURLIntentService);
    }

    /*
     * 1. Get media local path (file absolute path) & thumbnail local path
     * 2. Delete media from local
     * 3. Delete thumbnail from local.
     */
    private void deleteLocalMedia() {
        //get local path (local storage path) of media
        UploadMediaDBModel uploadMediaDBModel = uploadMediaDBMP1.getUploadTableRowData(row_id);
        if (uploadMediaDBModel != null) {
            // File deletion runs off the calling thread. The UI broadcast is sent only after it
            // finishes, whatever Boolean it returns.
            new DeleteSandboxMediaAsyncTaskMP1(context, uploadMediaDBModel.getMediaLocalPath(), uploadMediaDBModel.getThumbnailLocalPath()) {
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    callUpdateCameraRollUI();
                }
            }.execute();
        }
    }

    /*
     * Calls CameraRollFragment fragment to update UI
     * */
    private void callUpdateCameraRollUI() {
        Intent intent = new Intent();
        // Receivers filter on this exact action string, so it must match wherever it is
        // registered.
        intent.setAction("com.elvimex.mpi.elvimex.fragments.CameraRollFragment");
        context.sendBroadcast(intent);
    }

    /*
     * Re insert failed media to upload table
     * */
    private void reInsertDataToMediaUpload() {
        UploadMediaDBModel mediaModel = uploadMediaDBMP1.getUploadTableRowData(row_id);
        if (mediaModel != null) {
            uploadMediaDBMP1.insertMediaData(mediaModel.getMediaFormat(),
                    mediaModel.getMediaLocalPath(),
                    mediaModel.getThumbnailLocalPath(),
                    mediaModel.getRoId(),
                    mediaModel.getVin());
        }
    }
}
