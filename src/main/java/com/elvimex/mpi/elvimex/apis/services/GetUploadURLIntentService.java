/*
 * Fetches an upload URL. It sends the request described by the intent's request model, reads the
 * whole response body, and parses it as JSON into a GetUploadUrlResponseModelMP1. That model goes
 * to the intent's ResultReceiver with GET_UPLOAD_MEDIA_URL_SUCCESS. getIntentData must run first,
 * since every connection step reads mRequestModel. Any failure is reported as
 * GET_UPLOAD_MEDIA_URL_ERROR with a null model and response code -1. Every bundle echoes row_id,
 * repairOrderID and vIN from the intent.
 */
package com.elvimex.mpi.elvimex.apis.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.requests.base.BaseRequestModel;
import com.elvimex.mpi.elvimex.apis.responses.mp1.GetUploadUrlResponseModelMP1;
import com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService;
import com.elvimex.mpi.elvimex.utils.JSONHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class GetUploadURLIntentService<T extends BaseRequestModel> extends IntentService {

    private static final String TAG = "ap_" + GetUploadURLIntentService.class.getSimpleName();

    public static final int GET_UPLOAD_MEDIA_URL_SUCCESS = 8;
    public static final int GET_UPLOAD_MEDIA_URL_ERROR = 9;

    private T mRequestModel;
    /**
     * This is the target class handed to JSONHelper.fromJson; the cast in
     * getResponseModelFromServer depends on it.
     */
    private Class<GetUploadUrlResponseModelMP1> mResponseClassType = GetUploadUrlResponseModelMP1.class;
    private ResultReceiver receiver;
    private GetUploadUrlResponseModelMP1 mResponseModel;

    private int row_id;
    /**
     * roId and vIN are not used in the request; they are only returned in the result bundle.
     */
    private String roId;
    private String vIN;

    public GetUploadURLIntentService() {
        super(GetUploadURLIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpURLConnection urlConnection = null;
        try {
            MediaUploadIntentService.isIntentServiceRunning = true;

            getIntentData(intent);

            urlConnection = getUrlConnection();

            // write the body if required and check for no errors
            writeToServerIfRequired(urlConnection);

            // make the request and read the response model back
            mResponseModel = getResponseModelFromServer(urlConnection);

            // The status was already received while the body was read, so these calls return
            // cached values rather than contacting the server again.
            receiver.send(GET_UPLOAD_MEDIA_URL_SUCCESS, bundleData(mResponseModel, urlConnection.getResponseCode(), urlConnection.getResponseMessage()));

        } catch (InterruptedIOException e) {
            A35Log.e(TAG, "ERROR_ON_REQUEST: " + e.getMessage());
            receiver.send(GET_UPLOAD_MEDIA_URL_ERROR, bundleData(null, -1, getResources().getString(R.string.intent_service_error_on_request) + e.getMessage()));
        } catch (Exception e) {
            // HTTP status failures also end up here with code -1. The message "Failed : HTTP error
            // code : 404" is not parsed, so the status appears only inside the responseMessage
            // text.
            receiver.send(GET_UPLOAD_MEDIA_URL_ERROR, bundleData(null, -1, getResources().getString(R.string.intent_service_error_on_request) + e.getMessage()));
        } finally {
            if (urlConnection != null) {
                A35Log.v(TAG, "DISCONNECT FROM API");
                urlConnection.disconnect();
            }
        }
    }

    private HttpURLConnection getUrlConnection() throws IOException {
        HttpURLConnection urlConnection;
        // set up the url connection
        A35Log.v(TAG, "API_REQUEST HOST_URL: " + mRequestModel.getHostURL() + " with TIMEOUT: " + String.valueOf(mRequestModel.getTimeOutMS()));

        URL url = new URL(mRequestModel.getHostURL());
        A35Log.v(TAG, "opening connection");
        urlConnection = (HttpURLConnection) url.openConnection();
        // Under HttpURLConnection rules a timeout of 0 means waiting without limit. When a timeout
        // expires, SocketTimeoutException reaches the InterruptedIOException branch.
        urlConnection.setConnectTimeout(mRequestModel.getTimeOutMS());
        urlConnection.setReadTimeout(mRequestModel.getTimeOutMS());

        setupRequestHeader(urlConnection);
        return urlConnection;
    }

    private void setupRequestHeader(HttpURLConnection urlConnection) throws ProtocolException {
        urlConnection.setRequestMethod(mRequestModel.getRequestType().name());
        urlConnection.setRequestProperty("Content-Type", "application/json");
        A35Log.v(TAG, "REQUEST_METHOD: " + mRequestModel.getRequestType().name() + ", Content-Type" + "application/json");
    }

    private void writeToServerIfRequired(HttpURLConnection urlConnection) throws IOException {
        if (mRequestModel.shouldWriteToServer()) {
            A35Log.v(TAG, "Preparing for output stream to server");
            urlConnection.setDoOutput(true);
            OutputStream outputStream = urlConnection.getOutputStream();
            String bodyContent = mRequestModel.getBodyContent();
            A35Log.v(TAG, "Writing Body: " + bodyContent);
            outputStream.write(bodyContent.getBytes());
            outputStream.flush();

            int responseCode = urlConnection.getResponseCode();

            A35Log.v(TAG, "RESPONSE_CODE: " + String.valueOf(responseCode));
            if (responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_OK) {
                // The status is only checked here when a body was written. Without a body, error
                // statuses surface instead as an IOException from getInputStream.
                throw new RuntimeException("Failed : HTTP error code : " + urlConnection.getResponseCode());
            }
        }
    }

    private GetUploadUrlResponseModelMP1 getResponseModelFromServer(HttpURLConnection urlConnection) throws Exception {
        A35Log.v(TAG, "Reading Response From Server");
        StringBuilder sb = new StringBuilder();
        String line;

        // getInputStream sends the request if it has not been sent yet. For a status of 400 or
        // above it throws IOException, which the generic handler reports.
        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        // readLine strips line terminators, so a multi-line JSON body is joined without newlines.
        // This leaves the JSON meaning intact, because whitespace outside strings is
        // insignificant.
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }

        A35Log.v(TAG, "RESPONSE_BODY: " + sb.toString() + ", Casting to: " + mResponseClassType.getSimpleName());
        return (GetUploadUrlResponseModelMP1) JSONHelper.fromJson(sb.toString(), mResponseClassType);
    }

    private void getIntentData(Intent intent) {
        // The model is read under the key "request"; AddMediaFIleIntentService uses
        // "requestModel".
        mRequestModel = intent.getParcelableExtra("request");
        receiver = intent.getParcelableExtra("receiver");
        row_id = intent.getIntExtra("row_id", 0);
        roId = intent.getStringExtra("repairOrderID");
        vIN = intent.getStringExtra("vIN");
    }

    /**
     * On error paths responseModel is null, so the receiver has to check the result code before
     * using the parcelable.
     */
    private Bundle bundleData(GetUploadUrlResponseModelMP1 responseModel, int responseCode, String responseMsg) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("uploadUrlResponseModelMP1", responseModel);
        bundle.putInt("responseCode", responseCode);
        bundle.putString("responseMessage", responseMsg);
        bundle.putInt("row_id", row_id);
        bundle.putString("repairOrderID", roId);
        bundle.putString("vIN", vIN);
        return bundle;
    }
}
