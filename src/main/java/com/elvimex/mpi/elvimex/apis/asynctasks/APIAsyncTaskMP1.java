/*
 * Performs one HTTP request per task in the same flow as APIAsyncTask: configure the connection,
 * optionally write a JSON body, then build the response and hand it, or an error message, to the
 * listener on the main thread. Only the method and JSON content-type headers are sent, and a 401
 * gets no token refresh but fails like any other status. Delete, upload, MP1 transfer and MP1
 * delete media requests yield an empty response instance on 200 or 201, while all others have
 * their body parsed from JSON.
 */
package com.elvimex.mpi.elvimex.apis.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.apis.requests.UploadMediaRequest;
import com.elvimex.mpi.elvimex.apis.requests.base.BaseRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.base.DeleteRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.mp1.DeleteMediaRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.requests.mp1.TransferMediaRequestModelMP1;
import com.elvimex.mpi.elvimex.interfaces.IAsyncTaskListener;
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

/**
 * Async Task used to make all API requests to ElviMex Rest Service
 */

public class APIAsyncTaskMP1<T extends BaseRequestModel, L> extends AsyncTask<Void, Void, L> {

	private static final String TAG = "ap_" + APIAsyncTaskMP1.class.getSimpleName();

	private L mResponseModel;
	private T mRequestModel;
	private IAsyncTaskListener<L> mListener;
	private Class<L> mResponseClassType;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread built
	 * the task.
	 */
	private Handler mMainThreadHandler;
	private Context mContext;

	public APIAsyncTaskMP1(T requestModel, Class<L> responseClass, IAsyncTaskListener<L> listener) {
		mRequestModel = requestModel;
		mListener = listener;
		mResponseClassType = responseClass;
		mMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public APIAsyncTaskMP1(T requestModel, Class<L> responseClass, Context context, IAsyncTaskListener<L> listener) {
		mRequestModel = requestModel;
		mListener = listener;
		mResponseClassType = responseClass;
		mMainThreadHandler = new Handler(Looper.getMainLooper());
		mContext = context;
	}

	/**
	 * Any exception ends the request early, posts onError through the main-thread handler and
	 * leaves mResponseModel null; the connection is disconnected in finally.
	 */
	@Override
	protected L doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = getUrlConnection();
			writeToServerIfRequired(connection);
			mResponseModel = getResponseModelFromServer(connection);
		} catch (final InterruptedIOException e) {
			// Timeouts arrive here as SocketTimeoutException; logging happens on the worker thread
			// and mRequestModel is kept.
			A35Log.e(TAG, "ERROR_ON_REQUEST: " + e.getMessage());
			if (mListener != null) {
				mMainThreadHandler.post(new Runnable() {
					public void run() {
						mListener.onError("Error on Request: " + e.getMessage());
					}
				});
			}
		} catch (final Exception e) {
			// Other failures include a status outside 200 and 201, a JSON parse error or a
			// response class that cannot be instantiated; for a 500 the message reads "Error on
			// Request: Failed : HTTP error code : 500".
			if (mListener != null) {
				mMainThreadHandler.post(new Runnable() {
					public void run() {
						A35Log.e(TAG, "ERROR_ON_REQUEST: " + e.getMessage());
						mListener.onError("Error on Request: " + e.getMessage());
					}
				});
			}
			mRequestModel = null;
		} finally {
			if (connection != null) {
				A35Log.v(TAG, "DISCONNECT FROM API");
				connection.disconnect();
			}
		}
		return mResponseModel;
	}

	/**
	 * Runs on the main thread; a null result, which every caught failure produces, only logs,
	 * because onError was already posted.
	 */
	@Override
	protected void onPostExecute(final L responseModel) {
		if (mListener != null && responseModel != null) {
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					A35Log.v(TAG, "onPostExcecute Success passing to Listener on UI Thread");
					mListener.onSuccess(responseModel);
				}
			});
		} else {
			A35Log.e(TAG, "onPostExecute returned Null Object");
		}
	}

	private HttpURLConnection getUrlConnection() throws IOException {
		A35Log.v(TAG, "API_REQUEST HOST_URL: " + mRequestModel.getHostURL() + " with TIMEOUT: " + mRequestModel.getTimeOutMS());
		// A malformed URL throws MalformedURLException, which reaches the general catch rather
		// than the timeout one.
		URL urlToConnectTo = new URL(mRequestModel.getHostURL());
		A35Log.v(TAG, "opening connection");
		HttpURLConnection connection = (HttpURLConnection) urlToConnectTo.openConnection();
		// Connecting and reading the response are both bounded by getTimeOutMS.
		connection.setConnectTimeout(mRequestModel.getTimeOutMS());
		connection.setReadTimeout(mRequestModel.getTimeOutMS());

		// Headers go on before any write or status read, since request properties cannot change
		// once connected.
		setupRequestHeader(connection);

		return connection;
	}

	/**
	 * Sets only the method, from the request type's enum name, and a JSON content type; no
	 * Authorization or organization header is added.
	 */
	private void setupRequestHeader(HttpURLConnection connection) throws ProtocolException {
		connection.setRequestMethod(mRequestModel.getRequestType().name());
		connection.setRequestProperty("Content-Type", "application/json");
		A35Log.v(TAG, "REQUEST_METHOD: " + mRequestModel.getRequestType().name() + ", Content-Typeapplication/json");
	}

	private void writeToServerIfRequired(HttpURLConnection connection) throws IOException {
		// getResponseCode below sends the request and blocks for the status, so for writing
		// requests the status is checked here and reused later.
		if (mRequestModel.shouldWriteToServer()) {
			A35Log.v(TAG, "Preparing for output stream to server");
			// Output must be enabled before getOutputStream is requested.
			connection.setDoOutput(true);
			OutputStream writer = connection.getOutputStream();
			String json = mRequestModel.getBodyContent();
			A35Log.v(TAG, "Writing Body of length: " + json.length());
			writer.write(json.getBytes());
			writer.flush();
			int responseCode = connection.getResponseCode();
			A35Log.v(TAG, "RESPONSE_CODE: " + String.valueOf(responseCode));


			// Only 200 and 201 pass; a 401 or a 204 throws alike.
			if (responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("Failed : HTTP error code : " + connection.getResponseCode());
			}
		}
	}

	private L getResponseModelFromServer(HttpURLConnection connection) throws Exception {
		L responseModel;
		// These four request types have no body read, so the response class needs an accessible
		// no-argument constructor for newInstance.
		if (mRequestModel instanceof DeleteRequestModel || mRequestModel instanceof UploadMediaRequest
											|| mRequestModel instanceof TransferMediaRequestModelMP1
											|| mRequestModel instanceof DeleteMediaRequestModelMP1) {
			int responseCode = connection.getResponseCode();
			A35Log.v(TAG, "RESPONSE_CODE: " + String.valueOf(responseCode));

			if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK) {
				responseModel = mResponseClassType.newInstance();
			} else {
				throw new RuntimeException("Failed : HTTP error code : " + connection.getResponseCode());
			}
		} else {
			A35Log.v(TAG, "Reading Response From Server");
			StringBuilder sb = new StringBuilder();
			// getInputStream throws for statuses of 400 and above, so those failures reach
			// onError.
			BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			String inputLine;
			// readLine drops line terminators, so the joined body has no newlines between lines.
			while ((inputLine = reader.readLine()) != null) {
				sb.append(inputLine);
			}

			A35Log.v(TAG, "RESPONSE_BODY length: " + sb.length() + ", Casting to: " + mResponseClassType.getSimpleName());
			responseModel = (L) JSONHelper.fromJson(sb.toString(), mResponseClassType);
		}
		return responseModel;
	}
}
