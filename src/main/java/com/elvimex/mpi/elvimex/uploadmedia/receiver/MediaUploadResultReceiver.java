/*
 * Receives the results that MediaUploadIntentService posts and moves each queued upload to its
 * next step. A media success stores the status and starts the thumbnail upload for the same row
 * with a fresh receiver. A thumbnail success stores the status and starts the add-media request.
 * Errors notify the user, re-insert the row as a new record, delete the old one and start the next
 * queued row. Missing files and oversized entities drop the row instead. All shared state sits in
 * the upload table through uploadMediaDBMP1, keyed by the row_id that each result bundle carries.
 */
package com.elvimex.mpi.elvimex.uploadmedia.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.requests.mp1.AddMediaFileRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.requests.mp1.GetUploadUrlRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.services.AddMediaFIleIntentService;
import com.elvimex.mpi.elvimex.apis.services.GetUploadURLIntentService;
import com.elvimex.mpi.elvimex.database.UploadMediaDBMP1;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.elvimex.mpi.elvimex.models.mp1.UploadMediaDBModel;
import com.elvimex.mpi.elvimex.uploadmedia.notification.MediaUploadResultNotification;
import com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.NetworkUtil;

import static com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService.MEDIA_UPLOAD_ENTITY_TOO_LARGE;
import static com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService.MEDIA_UPLOAD_ERROR;
import static com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService.MEDIA_UPLOAD_FILENOTFOUND;
import static com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService.MEDIA_UPLOAD_SUCCESS;
import static com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService.THUMBNAIL_UPLOAD_ERROR;
import static com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService.THUMBNAIL_UPLOAD_FILENOTFOUND;
import static com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService.THUMBNAIL_UPLOAD_SUCCESS;

public class MediaUploadResultReceiver extends ResultReceiver {
    /**
     * Builds the notifications and service intents, reads the stored credentials, and is handed on
     * to every child receiver created here.
     */
    Context context;
    private UploadMediaDBMP1 uploadMediaDBMP1;

    private String fileName;
    /**
     * Filled by getIntentData on each result and read by every branch, so these always describe
     * only the latest result.
     */
    private int row_id, responseCode;
    private String responseMessage;

    /**
     * The Handler sets the thread that onReceiveResult runs on, and the constructor opens its own
     * database helper.
     */
    public MediaUploadResultReceiver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        uploadMediaDBMP1= new UploadMediaDBMP1(context);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The static flag shared with the service is cleared before any branch runs, so every
        // result marks the service idle, even results that go on to start another upload.
        MediaUploadIntentService.isIntentServiceRunning=false;
        // Must run first, because every case reads row_id, responseCode, fileName or
        // responseMessage from the fields it fills.
        getIntentData(resultData);

        switch (resultCode) {
            // The media PUT returned 201. The row is reloaded after its status is stored so the
            // thumbnail upload uses the thumbnail URL and path saved in it.
            case MEDIA_UPLOAD_SUCCESS:
                uploadMediaDBMP1.updateMediaStatus(row_id,responseCode);
                UploadMediaDBModel uploadMediaDBModel1=uploadMediaDBMP1.getUploadTableRowData(row_id);
                callThumbnailUpload(uploadMediaDBModel1);
                break;
            case MEDIA_UPLOAD_ERROR:
                // The title is fileName followed by the failure text. The body is the server
                // message or an exception message, which can be null.
                new MediaUploadResultNotification(context,fileName+context.getResources().getString(R.string.media_file_uploading_failed),responseMessage);
                uploadMediaDBMP1.updateMediaStatus(row_id,responseCode);
                // Runs before uploadCallForNextMedia, so the failed item is already queued again
                // when the next first row is fetched.
                reInsertDataToMediaUpload();

                // calling for next upload
                uploadCallForNextMedia();
                break;
            case MEDIA_UPLOAD_FILENOTFOUND:
                new MediaUploadResultNotification(context,fileName,context.getResources().getString(R.string.media_file_not_found));
                // The local file is gone, so the row is deleted with no retry.
                uploadMediaDBMP1.deleteUploadedMediaData(row_id);
                // calling for next upload
                uploadCallForNextMedia();
                break;
            // This branch starts the add-media request but does not call uploadCallForNextMedia.
            case THUMBNAIL_UPLOAD_SUCCESS:
                // Updating the Upload success status in the database
                uploadMediaDBMP1.updateThumbnailStatus(row_id,responseCode);

                // executing addmedia API
                callAddMediaAPIMP1(uploadMediaDBMP1.getUploadTableRowData(row_id));
                break;
            case THUMBNAIL_UPLOAD_ERROR:
                new MediaUploadResultNotification(context,fileName+context.getResources().getString(R.string.thumbnail_file_uploading_failed),responseMessage);
                uploadMediaDBMP1.updateThumbnailStatus(row_id,responseCode);

                reInsertDataToMediaUpload();

                // calling for next upload
                uploadCallForNextMedia();
                break;
            case THUMBNAIL_UPLOAD_FILENOTFOUND:
                new MediaUploadResultNotification(context,fileName,context.getResources().getString(R.string.thumbnail_file_not_found));
                uploadMediaDBMP1.deleteUploadedMediaData(row_id);

                // calling for next upload
                uploadCallForNextMedia();
                break;
            // The service sends this code for HTTP 413 and also for write failures, SSL errors and
            // OutOfMemoryError. In every one of these cases the row is dropped for good and the
            // camera roll view is told to refresh.
            case MEDIA_UPLOAD_ENTITY_TOO_LARGE:
                new MediaUploadResultNotification(context,fileName,responseMessage);
                uploadMediaDBMP1.deleteUploadedMediaData(row_id);

                // To update camera roll UI
                callUpdateCameraRollUI();

                // calling for next upload
                uploadCallForNextMedia();

                break;
        }
        super.onReceiveResult(resultCode, resultData);
    }

    //To call thumbnail upload
    public void callThumbnailUpload(UploadMediaDBModel uploadMediaDBModel) {
        // Handler() binds to the looper of the thread running onReceiveResult, so the thumbnail
        // result comes back on that same thread.
        MediaUploadResultReceiver mediaUploadResultReceiver = new MediaUploadResultReceiver(context, new Handler());
        Intent intent = new Intent(context, MediaUploadIntentService.class);
        intent.putExtra("receiver", mediaUploadResultReceiver);
        intent.putExtra("mediaURL", uploadMediaDBModel.getThumbnailUploadURL());
        intent.putExtra("fileAbsolutePath", uploadMediaDBModel.getThumbnailLocalPath());
        // Because the service compares "PNG" with "png" ignoring case, this upload replies with
        // THUMBNAIL_* codes instead of MEDIA_* codes.
        intent.putExtra("mediaFormat", "PNG");
        intent.putExtra("fileName", uploadMediaDBModel.getFileName());
        // row_id ties the thumbnail result back to the same database row as the media upload.
        intent.putExtra("row_id", uploadMediaDBModel.getRow_id());
        context.startService(intent);
    }

    //Getting data from bundle
    private void getIntentData(Bundle bundle) {
        // The keys match those written by the service's bundleData, which always puts all four, so
        // getInt never falls back to its default of 0 here.
        responseMessage = bundle.getString("responseMessage");
        responseCode = bundle.getInt("responseCode");
        fileName = bundle.getString("fileName");
        row_id=bundle.getInt("row_id");
    }

    // frame data for userInfo
    private RepairOrdersRequestUserInfoModelMP1 frameUserData(){
        // Rebuilds the login data from the values remembered in shared preferences each time it is
        // called.
        String username  = APSharedPreference.getRememberUsername(context);
        String password  = APSharedPreference.getRememberPassword(context);
        int clientId     = APSharedPreference.getRememberClientId(context);
        String dealerId  = APSharedPreference.getRememberDealerId(context);
        int shopId       = APSharedPreference.getRememberShopId(context);

        RepairOrdersRequestUserInfoModelMP1 requestUserInfoModel = new RepairOrdersRequestUserInfoModelMP1(dealerId,username,password,clientId,shopId);
        return requestUserInfoModel;
    }

    // frame request model data
    private AddMediaFileRequestModelMP1 frameAddMediaFileData(UploadMediaDBModel uploadMediaDBModel){
        RepairOrdersRequestUserInfoModelMP1 requestUserInfoModel = frameUserData();

        // A stored RO id that is null or not numeric makes parseInt throw NumberFormatException,
        // which propagates out of onReceiveResult.
        int repairOderId=Integer.parseInt(uploadMediaDBModel.getRoId());
        // The request uses the fileName field from the latest result bundle, while the intent
        // below sends the row's own file name.
        AddMediaFileRequestModelMP1 addMediaFileRequestModel = new AddMediaFileRequestModelMP1(requestUserInfoModel,repairOderId,uploadMediaDBModel.getVin(),fileName);

        return addMediaFileRequestModel;
    }

    // calling addmedia web service
    private void callAddMediaAPIMP1(UploadMediaDBModel uploadMediaDBModel){
        // executing AddMediaFileIntentService
        AddMediaFileResultReceiver mRecieverAddMediaFile = new AddMediaFileResultReceiver(context,new Handler());
        Intent addMediaFileIntent = new Intent(context, AddMediaFIleIntentService.class);
        addMediaFileIntent.putExtra("requestModel", frameAddMediaFileData(uploadMediaDBModel));
        addMediaFileIntent.putExtra("receiver", mRecieverAddMediaFile);
        addMediaFileIntent.putExtra("row_id", uploadMediaDBModel.getRow_id());
        addMediaFileIntent.putExtra("fileName", uploadMediaDBModel.getFileName());
        context.startService(addMediaFileIntent);
    }

    // Re-insert the failed data to media upload table
    private void reInsertDataToMediaUpload() {
        // The row is read before it is deleted so its data can be copied. The new record gets only
        // the format, both local paths, the RO id and the VIN, so upload URLs and statuses are not
        // carried over. A missing row skips the insert, and the delete still runs.
        UploadMediaDBModel uploadMediaDBModel=uploadMediaDBMP1.getUploadTableRowData(row_id);
        if(uploadMediaDBModel!=null){
            uploadMediaDBMP1.insertMediaData(uploadMediaDBModel.getMediaFormat(),uploadMediaDBModel.getMediaLocalPath(),uploadMediaDBModel.getThumbnailLocalPath(),uploadMediaDBModel.getRoId(),uploadMediaDBModel.getVin());
        }
        uploadMediaDBMP1.deleteUploadedMediaData(row_id);
    }

    // To upload next available media in database.
    private void uploadCallForNextMedia() {
        // With no network nothing is started, and the queued rows stay in the table.
        if(NetworkUtil.isInternetAvailable(context)){
            // Only the first row of the table is taken, and an empty table ends the chain.
            UploadMediaDBModel uploadMediaDBModel=uploadMediaDBMP1.getUploadTableFirstRowData();
            if(uploadMediaDBModel!=null){
                getUploadURLs(uploadMediaDBModel);
            }
        }
    }

    // frame data for MP1 api calls
    private RepairOrdersRequestUserInfoModelMP1 frameDataForMP1(){
        String username  = APSharedPreference.getRememberUsername(context);
        String password  = APSharedPreference.getRememberPassword(context);
        int clientId     = APSharedPreference.getRememberClientId(context);
        String dealerId  = APSharedPreference.getRememberDealerId(context);
        int shopId       = APSharedPreference.getRememberShopId(context);

        RepairOrdersRequestUserInfoModelMP1 requestUserInfoModel = new RepairOrdersRequestUserInfoModelMP1(dealerId,username, password,clientId,shopId);
		return requestUserInfoModel;
    }

    //To call getUpload url
    private void getUploadURLs(UploadMediaDBModel uploadMediaDBModel) {
        GetUploadURLResultReceiver mReceiverGetUploadURL= new GetUploadURLResultReceiver(context,new Handler());
        Intent getUploadURLIntent = new Intent(context, GetUploadURLIntentService.class);
        // The RO id is parsed to int for the request model, and the same parse failure rule as in
        // frameAddMediaFileData applies.
        GetUploadUrlRequestModelMP1 requestModelMP1= new GetUploadUrlRequestModelMP1(frameDataForMP1(),uploadMediaDBModel.getMediaFormat(),Integer.parseInt(uploadMediaDBModel.getRoId()),uploadMediaDBModel.getVin());
        getUploadURLIntent.putExtra("request",requestModelMP1);
        getUploadURLIntent.putExtra("receiver",mReceiverGetUploadURL);
        // The RO id is also sent as the raw stored string, next to the parsed copy inside the
        // request.
        getUploadURLIntent.putExtra("repairOrderID",uploadMediaDBModel.getRoId());
        getUploadURLIntent.putExtra("vIN",uploadMediaDBModel.getVin());
        getUploadURLIntent.putExtra("row_id", uploadMediaDBModel.getRow_id());
        context.startService(getUploadURLIntent);
    }


    // To update camera roll fragment UI
    private void callUpdateCameraRollUI() {
        Intent intent = new Intent();
        // The intent carries only an action and no target component, so it reaches whichever
        // receivers registered for this action string.
        intent.setAction("com.elvimex.mpi.elvimex.fragments.CameraRollFragment");
        context.sendBroadcast(intent);
    }
}
