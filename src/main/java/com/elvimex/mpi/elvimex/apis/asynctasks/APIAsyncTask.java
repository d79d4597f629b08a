/*
 * Runs one HTTP request described by a request model on a background thread and hands the result,
 * or an error message, to a listener on the main thread. doInBackground opens the connection with
 * the model's URL, method, timeout and optional auth and organization headers, writes the JSON
 * body when the model asks for it, then builds the response: delete and upload requests yield a
 * fresh empty instance of the response class on 200 or 201, and all others have the body parsed
 * from JSON. A 401 after a body write, or on a delete or upload, starts a separate token refresh
 * task that replaces the stored session or, on failure, clears it and posts a LogoutEvent.
 */
package com.elvimex.mpi.elvimex.apis.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.apis.requests.LoginRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.LogoutRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.RefreshTokenRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.UploadMediaRequest;
import com.elvimex.mpi.elvimex.apis.requests.base.BaseRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.base.DeleteRequestModel;
import com.elvimex.mpi.elvimex.apis.responses.LoginResponseModel;
import com.elvimex.mpi.elvimex.apis.responses.RefreshTokenResponseModel;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.SessionDataContext;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.LogoutEvent;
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

public class APIAsyncTask<T extends BaseRequestModel, L> extends AsyncTask<Void, Void, L> {

	private static final String TAG = "ap_" + APIAsyncTask.class.getSimpleName();

	/**
	 * Set only when the whole request succeeds; a fresh task leaves it null on any caught
	 * exception, so onPostExecute then skips onSuccess.
	 */
	private L mResponseModel;
	private T mRequestModel;
	private IAsyncTaskListener<L> mListener;
	private Class<L> mResponseClassType;
	/**
	 * Bound to the main looper, so listener callbacks posted through it run on the UI thread
	 * whichever thread built the task.
	 */
	private Handler mMainThreadHandler;
	/**
	 * Loaded on first use through mContext; supplies the refresh token and the organization unit
	 * copied onto a refreshed session.
	 */
	private LoginResponseModel mCachedSession;
	private Context mContext;
	private APIAsyncTask<RefreshTokenRequestModel, RefreshTokenResponseModel> mRefreshTokenAsyncTask;

	/**
	 * Pairs the fixed client id string with the refresh token of the cached session.
	 */
	private RefreshTokenRequestModel getRefreshTokenRequestModel(){
		return new RefreshTokenRequestModel("YOUR_CLIENT_ID", getCachedSession().getRefreshToken());
	}

	/**
	 * If the lookup returns null the field stays null, so the next call queries SessionDataContext
	 * again.
	 */
	private LoginResponseModel getCachedSession() {
		if(mCachedSession == null)
		{
			mCachedSession = SessionDataContext.getCachedSession(mContext);
		}
		return mCachedSession;
	}

	/**
	 * With this constructor mContext is null, so a 401 never starts a token refresh.
	 */
	public APIAsyncTask(T requestModel, Class<L> responseClass, IAsyncTaskListener<L> listener) {
		mRequestModel = requestModel;
		mListener = listener;
		mResponseClassType = responseClass;
		mMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public APIAsyncTask(T requestModel, Class<L> responseClass, Context context, IAsyncTaskListener<L> listener) {
		mRequestModel = requestModel;
		mListener = listener;
		mResponseClassType = responseClass;
		mMainThreadHandler = new Handler(Looper.getMainLooper());
		mContext = context;
	}

	/**
	 * Steps run in order: open and configure, optionally write the body and check its status, then
	 * build the response model. Any exception skips the remaining steps, and the connection is
	 * disconnected in finally either way.
	 */
	@Override
	protected L doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = getUrlConnection();
			writeToServerIfRequired(connection);
			mResponseModel = getResponseModelFromServer(connection);
		} catch (final InterruptedIOException e) {
			// Read and connect timeouts land here, since SocketTimeoutException is an
			// InterruptedIOException; this path logs on the worker thread and keeps mRequestModel.
			A35Log.e(TAG, "ERROR_ON_REQUEST: " + e.getMessage());
			if (mListener != null) {
				mMainThreadHandler.post(new Runnable() {
					public void run() {
						mListener.onError("Error on Request: " + e.getMessage());
					}
				});
			}
		} catch (final Exception e) {
			// Other failures, such as a status outside 200 and 201, arrive here; for a 404 the
			// listener receives "Error on Request: Failed : HTTP error code : 404".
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
	 * since onError has already been posted.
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
		// A malformed URL throws MalformedURLException, which reaches the general catch in
		// doInBackground, not the timeout one.
		URL urlToConnectTo = new URL(mRequestModel.getHostURL());
		A35Log.v(TAG, "opening connection");
		HttpURLConnection connection = (HttpURLConnection) urlToConnectTo.openConnection();
		// Connecting and reading the response are both bounded by getTimeOutMS.
		connection.setConnectTimeout(mRequestModel.getTimeOutMS());
		connection.setReadTimeout(mRequestModel.getTimeOutMS());

		// Headers are set before the first write or status read, because HttpURLConnection refuses
		// request property changes once connected.
		setupRequestHeader(connection);

		return connection;
	}

	private void setupRequestHeader(HttpURLConnection connection) throws ProtocolException {
		// Read from the in-memory cache and dereferenced only when a flag below asks for it, so
		// those flags need an active session, and the org key flag also a selected unit.
		LoginResponseModel activeSession = ElviMexCache.getActiveUserSession();
		// The request type's enum constant name becomes the HTTP method, so it must be a method
		// HttpURLConnection accepts, or ProtocolException is thrown.
		connection.setRequestMethod(mRequestModel.getRequestType().name());
		connection.setRequestProperty("Content-Type", "application/json");
		A35Log.v(TAG, "REQUEST_METHOD: " + mRequestModel.getRequestType().name() + ", Content-Typeapplication/json");

		if(mRequestModel.getIncludeAuthToken())
		{
			A35Log.v(TAG, "INCLUDING TOKEN HEADER");
			connection.setRequestProperty("Authorization", activeSession.getFormattedTokenForHeader());
		}

		if(mRequestModel.getIncludeOrgCacheKey())
		{
			A35Log.v(TAG, "INCLUDING ORG CACHE KEY: " + activeSession.getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
			connection.setRequestProperty("X-OrgUnitCacheKey", activeSession.getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
		}
	}

	private void writeToServerIfRequired(HttpURLConnection connection) throws IOException {
		// getResponseCode below sends the request and waits for the status, so for writing
		// requests the status is checked here and the later read reuses it.
		if (mRequestModel.shouldWriteToServer()) {
			A35Log.v(TAG, "Preparing for output stream to server");
			// Output must be enabled before getOutputStream is requested.
			connection.setDoOutput(true);
			OutputStream writer = connection.getOutputStream();
			String json = mRequestModel.getBodyContent();
			A35Log.v(TAG, "Writing Body of length: " + json.length());
			// Encoded with the platform default charset, which is UTF-8 on Android.
			writer.write(json.getBytes());
			writer.flush();
			int responseCode = connection.getResponseCode();
			A35Log.v(TAG, "RESPONSE_CODE: " + String.valueOf(responseCode));

			// Refresh, login and logout requests are excluded, so a 401 from them cannot start
			// another refresh.
			if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED &&
					!(mRequestModel instanceof RefreshTokenRequestModel) && !(mRequestModel instanceof LoginRequestModel) && !(mRequestModel instanceof LogoutRequestModel)) {

				//CHECK CONTEXT TO ENSURE ITS NOT NULL
				if(mContext != null) {
					// The refresh runs as a separate task and this request is not retried. On
					// success the new session, given the cached session's unit, goes to both the
					// persistent and the in-memory cache.
					// On failure the session is cleared and a LogoutEvent is posted.
					mRefreshTokenAsyncTask = new APIAsyncTask(getRefreshTokenRequestModel(), RefreshTokenResponseModel.class, new IAsyncTaskListener<RefreshTokenResponseModel>() {
						@Override
						public void onSuccess(RefreshTokenResponseModel responseObject) {
							A35Log.d(TAG, "onLoginSuccess for username: " + responseObject.getUsername());
							responseObject.setSelectedOrganizationUnit(getCachedSession().getSelectedOrganizationUnit());
							SessionDataContext.insertCachedSession(responseObject, mContext);
							ElviMexCache.setActiveUserSession(responseObject);
						}

						@Override
						public void onError(String errorMessage) {
							A35Log.v(TAG, "onRefreshTokenFailed: " + errorMessage);
							ElviMexCache.setActiveUserSession(null);
							APBusProvider.post(new LogoutEvent());
						}
					});
					// execute does not wait, so this request continues to the check below and
					// fails with 401 whatever the refresh outcome.
					mRefreshTokenAsyncTask.execute();
				}
			}

			// Only 200 and 201 pass; a 204, for example, also throws.
			if (responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("Failed : HTTP error code : " + connection.getResponseCode());
			}
		}
	}

	private L getResponseModelFromServer(HttpURLConnection connection) throws Exception {
		L responseModel;
		// Delete and upload requests have no body read: success is an empty instance of the
		// response class, which therefore needs an accessible no-argument constructor.
		if (mRequestModel instanceof DeleteRequestModel || mRequestModel instanceof UploadMediaRequest) {
			int responseCode = connection.getResponseCode();
			A35Log.v(TAG, "RESPONSE_CODE: " + String.valueOf(responseCode));

			// Here any 401 starts a refresh, without the request-type exclusions used after a
			// write.
			if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				//CHECK CONTEXT TO ENSURE ITS NOT NULL
				if(mContext != null) {
					mRefreshTokenAsyncTask = new APIAsyncTask(getRefreshTokenRequestModel(), RefreshTokenResponseModel.class, new IAsyncTaskListener<RefreshTokenResponseModel>() {
						@Override
						public void onSuccess(RefreshTokenResponseModel responseObject) {
							A35Log.d(TAG, "onLoginSuccess for username: " + responseObject.getUsername());
							responseObject.setSelectedOrganizationUnit(getCachedSession().getSelectedOrganizationUnit());
							SessionDataContext.insertCachedSession(responseObject, mContext);
							ElviMexCache.setActiveUserSession(responseObject);
						}

						@Override
						public void onError(String errorMessage) {
							A35Log.v(TAG, "onRefreshTokenFailed: " + errorMessage);
							ElviMexCache.setActiveUserSession(null);
							APBusProvider.post(new LogoutEvent());
						}
					});
					mRefreshTokenAsyncTask.execute();
				}
			}

			if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK) {
				responseModel = mResponseClassType.newInstance();
			} else {
				throw new RuntimeException("Failed : HTTP error code : " + connection.getResponseCode());
			}
		} else {
			// For other requests getInputStream throws on statuses of 400 and above, so such
			// failures, a 401 included, go to onError without a refresh.
			A35Log.v(TAG, "Reading Response From Server");
			StringBuilder sb = new StringBuilder();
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
