/*
 * Sends one HTTP request described by a parcelable request model from the intent and reports the
 * outcome to the intent's ResultReceiver as ADD_MEDIA_FILE_SUCCESS or ADD_MEDIA_FILE_ERROR.
 * onHandleIntent has to read the extras into fields first, because opening the connection, setting
 * the method and writing the body all read mRequestModel. When the model asks for a body, it is
 * written as JSON and the status is checked. A success result is sent only for
 * AddMediaFileRequestModelMP1 models. Every result bundle carries the caller's row_id and fileName
 * back.
 */
package com.elvimex.mpi.elvimex.apis.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.requests.base.BaseRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.mp1.AddMediaFileRequestModelMP1;
import com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class AddMediaFIleIntentService<T extends BaseRequestModel> extends IntentService {

    private static final String TAG = "ap_" + AddMediaFIleIntentService.class.getSimpleName();

    /**
     * These values are distinct from the 8 and 9 used by GetUploadURLIntentService, so one
     * receiver can tell both services' results apart.
     */
    public static final int ADD_MEDIA_FILE_SUCCESS = 6;
    public static final int ADD_MEDIA_FILE_ERROR = 7;

    private T mRequestModel;
    private ResultReceiver receiver;

    private String fileName;
    /**
     * row_id and fileName play no part in the request; they are only copied into each result
     * bundle, and row_id is 0 when the extra is absent.
     */
    private int row_id;

    public AddMediaFIleIntentService() {
        super(AddMediaFIleIntentService.class.getName());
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

            // check the response code and report success
            getResponseModelFromServer(urlConnection);

        } catch (InterruptedIOException e) {
            // Connect and read timeouts arrive here as SocketTimeoutException, a subclass of
            // InterruptedIOException, and are reported with code -1.
            A35Log.e(TAG, "ERROR_ON_REQUEST: " + e.getMessage());
            receiver.send(ADD_MEDIA_FILE_ERROR, bundleData(-1, getResources().getString(R.string.intent_service_error_on_request) + e.getMessage()));

        } catch (Exception e) {
            // the message holds the HTTP response code when the server rejected the request
            int responseCode;
            // For example, a 404 from the status check throws RuntimeException("404"), which
            // parses to 404. A message that is not a bare number, such as a host lookup error or a
            // null message, gives -1.
            try {
                responseCode = Integer.parseInt(e.getMessage());
            } catch (NumberFormatException nfe) {
                responseCode = -1;
            }
            receiver.send(ADD_MEDIA_FILE_ERROR, bundleData(responseCode, getResources().getString(R.string.intent_service_error_on_request) + e.getMessage()));
            mRequestModel = null;
        } finally {
            // The connection is null when building the URL or opening it failed, so there is
            // nothing to release.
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
        // Both the connect and read timeouts come from the model.
        urlConnection.setConnectTimeout(mRequestModel.getTimeOutMS());
        urlConnection.setReadTimeout(mRequestModel.getTimeOutMS());

        setupRequestHeader(urlConnection);
        return urlConnection;
    }

    private void setupRequestHeader(HttpURLConnection urlConnection) throws ProtocolException {
        // The enum constant's name becomes the HTTP method, so it must be a valid method such as
        // POST; otherwise setRequestMethod throws ProtocolException.
        urlConnection.setRequestMethod(mRequestModel.getRequestType().name());
        urlConnection.setRequestProperty("Content-Type", "application/json");
        A35Log.v(TAG, "REQUEST_METHOD: " + mRequestModel.getRequestType().name() + ", Content-Type" + "application/json");
    }

    private void writeToServerIfRequired(HttpURLConnection urlConnection) throws IOException {
        if (mRequestModel.shouldWriteToServer()) {
            A35Log.v(TAG, "Preparing for output stream to server");
            // This must be set before getOutputStream, which otherwise refuses to provide a stream
            // for writing.
            urlConnection.setDoOutput(true);
            OutputStream outputStream = urlConnection.getOutputStream();
            String bodyContent = mRequestModel.getBodyContent();
            A35Log.v(TAG, "Writing Body: " + bodyContent);
            outputStream.write(bodyContent.getBytes());
            outputStream.flush();

            // Reading the status completes the request. Any code other than 200 or 201 is thrown
            // as the exception message, so the generic catch can parse it back.
            int responseCode = urlConnection.getResponseCode();

            A35Log.v(TAG, "RESPONSE_CODE: " + String.valueOf(responseCode));
            if (responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException(String.valueOf(urlConnection.getResponseCode()));
            }
        }
    }

    private void getResponseModelFromServer(HttpURLConnection urlConnection) throws Exception {

        // For any other model type this returns with no result sent to the receiver.
        if (!(mRequestModel instanceof AddMediaFileRequestModelMP1)) {
            return;
        }

        // HttpURLConnection caches the status, so when a body was written this returns the code
        // already checked, without a second request.
        int responseCode = urlConnection.getResponseCode();
        A35Log.v(TAG, "RESPONSE_CODE: " + String.valueOf(responseCode));
        if (responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_OK) {
            throw new RuntimeException(String.valueOf(urlConnection.getResponseCode()));
        } else {
            receiver.send(ADD_MEDIA_FILE_SUCCESS, bundleData(responseCode, urlConnection.getResponseMessage()));
        }
    }

    private void getIntentData(Intent intent) {
        // The model is read under the key "requestModel"; the upload URL service uses "request".
        mRequestModel = intent.getParcelableExtra("requestModel");
        receiver = intent.getParcelableExtra("receiver");
        row_id = intent.getIntExtra("row_id", 0);
        fileName = intent.getStringExtra("fileName");
    }

    private Bundle bundleData(int responseCode, String responseMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", responseCode);
        bundle.putString("responseMessage", responseMsg);
        bundle.putInt("row_id", row_id);
        bundle.putString("fileName", fileName);
        return bundle;
    }
}
