/*
 * Uploads locally stored media to the server and moves media that is already on the server between
 * repair-order albums, running as a background IntentService while Wi-Fi and internet are both
 * reported as connected. Each pass starts in uploadMediaAwaitingSync. It first matches locally
 * created albums against the server's repair orders. If an album cannot be matched automatically,
 * the pass posts a resolve event and stops. Otherwise it gathers pending images, videos and audio
 * and deletes local albums with nothing pending. New files go out as OkHttp multipart uploads, and
 * existing media is grouped into move requests sent over HttpURLConnection. Static flags
 * (cancelled, error, album being fixed, multiple VIN) carry state between passes and callers, and
 * any success sets mTookNewActionOnPassThrough so another pass runs and the album screens reload.
 */
package com.elvimex.mpi.elvimex.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.requests.GetAllRepairOrderExcludedRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.MoveMediaToNewAlbumRequest;
import com.elvimex.mpi.elvimex.apis.requests.UploadMediaRequest;
import com.elvimex.mpi.elvimex.apis.requests.base.GetRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.elvimex.mpi.elvimex.apis.responses.GetAllRepairOrderExcludedResponseModel;
import com.elvimex.mpi.elvimex.apis.responses.LoginResponseModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.AlbumDataContext;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.LocalFileDeletedEvent;
import com.elvimex.mpi.elvimex.events.ReloadDataFromServerEvent;
import com.elvimex.mpi.elvimex.events.RepairOrderNeedsResolvedEvent;
import com.elvimex.mpi.elvimex.events.ShowDialogMessageEvent;
import com.elvimex.mpi.elvimex.events.ShowSnackBarMessageEvent;
import com.elvimex.mpi.elvimex.fragments.ViewAlbumPageViewerFragment;
import com.elvimex.mpi.elvimex.fragments.ViewAllAlbumsFragment;
import com.elvimex.mpi.elvimex.fragments.ViewMyAlbumsFragment;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.receivers.UploadMediaNotificationReceiver;
import com.elvimex.mpi.elvimex.utils.JSONHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * IntentService delivers intents one at a time to onHandleIntent on a single worker thread named
 * by WORKER_THREAD_NAME, so passes of one instance never overlap.
 */
public class UploadMediaIntentService extends IntentService {

    /**
     * Minutes applied to each of the OkHttp connect, write and read timeouts of a multipart
     * upload.
     */
    private static final int MULTI_PART_UPLOAD_TIMEOUT_IN_MIN = 60;
    /**
     * One id shared by show, hide and cancel, so every call replaces or removes the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 135;
    private static final String TAG = "ap_" + UploadMediaIntentService.class.getSimpleName();
    private static final String WORKER_THREAD_NAME = UploadMediaIntentService.class.getSimpleName();
    /**
     * Static and lazily filled from the first context given, so the static
     * cancelUploadMediaService can reach it without a service instance.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Set by any failed request in a pass. While it is true, the next pass does not wait on an
     * album pending resolution and instead reloads the server list.
     */
    private static boolean mErrorOccurredDuringSync = false;
    /**
     * True while a locally created album waits for the user to resolve it. While true, passes
     * return early unless the last pass had an error or no local albums remain.
     */
    private static boolean mFixingNameForOfflineAlbum = false;
    /**
     * The album that is sent again in RepairOrderNeedsResolvedEvent on each waiting pass; set
     * through setOfflineAlbumResolved.
     */
    public static BaseRepairOrderModel offlineAlbumToFix;
    /**
     * Written by isAlbumsResolved and forwarded with RepairOrderNeedsResolvedEvent so the UI knows
     * the VIN matched more than one server order.
     */
    private static boolean mMultipleVinFound = false;
    /**
     * Set by cancelUploadMediaService and cleared when the service is started again; checked
     * before each network step of a pass.
     */
    private static boolean mIsCancelled = false;
    private final String lineEnd = "\r\n";
    private final String twoHyphens = "--";
    /**
     * Per-instance multipart boundary taken from the clock at construction; it is used in the
     * Content-Type header built by getMultiPartConnectionForPostRequest.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    /**
     * Server repair orders replaced by loadAllOnlineRepairOrdersFromServer; read through the
     * getter so callers get an empty list when nothing was loaded.
     */
    private ArrayList<BaseRepairOrderModel> mAllOnlineRepairOrdersList;
    /**
     * Becomes true after any successful upload or move in this pass. It makes
     * distributeMediaUploadByMediaType run another pass and makes that pass force a UI reload.
     */
    private boolean mTookNewActionOnPassThrough = false;
    private final String KEY_EXTRA_NOTIFICATION_ID = "notificationId";

    /**
     * Lazily creates an empty list so matching and the UI hand-off never receive null when the
     * server list was not fetched.
     */
    private ArrayList<BaseRepairOrderModel> getAllOnlineRepairOrdersList() {
        if (mAllOnlineRepairOrdersList == null) {
            mAllOnlineRepairOrdersList = new ArrayList<>();
        }
        return mAllOnlineRepairOrdersList;
    }

    public UploadMediaIntentService() {
        super(WORKER_THREAD_NAME);
    }

    private static NotificationManager getNotificationManager(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * Starts the service that uploads all media waiting for sync.
     *
     * @param context context used to start the service
     */
    public static synchronized void uploadMediaIfNeeded(Context context) {
        // mIsCancelled is cleared only after startService returns without throwing, so a failed
        // start leaves an earlier cancel in effect.
        try {
            context.startService(new Intent(context, UploadMediaIntentService.class));
            mIsCancelled = false;
        } catch (Exception exception) {
            A35Log.e(TAG, "Failed to start Context Service for Uploading: " + exception.getMessage());
        }
    }

    /**
     * Looks up the running process whose name is the package name plus ":apsyncservice" and kills
     * the first match; does nothing if no such process is listed.
     */
    public static void cancelUploadProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : procInfo) {
            String uploadProccessName = context.getPackageName() + ":apsyncservice";
            if (info.processName.equals(uploadProccessName)) {
                android.os.Process.killProcess(info.pid);
                break;
            }
        }
    }

    /**
     * Passing false marks offlineRO as awaiting resolution and pauses later passes; passing true
     * lets them continue. The model is stored in both cases.
     */
    public static void setOfflineAlbumResolved(boolean isOfflineAlbumResolved, BaseRepairOrderModel offlineRO) {
        UploadMediaIntentService.mFixingNameForOfflineAlbum = !isOfflineAlbumResolved;
        UploadMediaIntentService.offlineAlbumToFix = offlineRO;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent triggers no pass.
        if (intent != null) {
            uploadMediaAwaitingSync();
        }
    }

    /**
     * Process to upload all media for every available repair order
     *
     * @return false when the upload was skipped
     */
    public synchronized boolean uploadMediaAwaitingSync() {
        // When the previous pass changed something, this forces both album list fragments to
        // reload, waits one second, then posts ReloadDataFromServerEvent before any new work
        // begins.
        if (mTookNewActionOnPassThrough) {
            ViewAllAlbumsFragment.forceReload = true;
            ViewMyAlbumsFragment.forceReload = true;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            APBusProvider.post(new ReloadDataFromServerEvent());
        }
        // Cleared before every early return, so a skipped pass does not cause another repeat.
        mTookNewActionOnPassThrough = false;
        A35Log.v(TAG, "uploadMediaAwaitingSync");
        if (mIsCancelled) {
            A35Log.v(TAG, "UploadMediaService was cancelled, skipping uploadMedia Call");
            return false;
        }
        A35Log.v(TAG, "IsWifiConnected = " + String.valueOf(ElviMexCache.getWifiConnected()) + ", isInternetConnected = " + String.valueOf(ElviMexCache.getInternetConnected()));
        // Both flags must be true; otherwise nothing is touched and false is returned.
        if (ElviMexCache.getWifiConnected() && ElviMexCache.getInternetConnected()) {
            final ArrayList<BaseRepairOrderModel> albumsToResolve = AlbumDataContext.getAlbums(getApplicationContext());
            // With no local albums left there is nothing to fix, so a stale pending-resolution
            // state is cleared here.
            if (albumsToResolve.size() == 0) {
                mFixingNameForOfflineAlbum = false;
            }
            // While an album awaits resolution, the pass only re-posts the resolve event and
            // returns. After an error this branch is skipped so the server list is fetched again
            // below.
            if (!mErrorOccurredDuringSync && mFixingNameForOfflineAlbum) {
                A35Log.v(TAG, "Fixing name for offline album, skipping uploadMedia call");
                if (offlineAlbumToFix != null) {
                    // Hands the UI this instance's server list only if the UI has none. On this
                    // path the list holds whatever an earlier pass of this instance loaded, or is
                    // empty.
                    if (ViewAlbumPageViewerFragment.mTempAllAlbumsList == null) {
                        A35Log.v(TAG, "Using temp albums list for resolving repair order");
                        ViewAlbumPageViewerFragment.mTempAllAlbumsList = getAllOnlineRepairOrdersList();
                    }

                    APBusProvider.post(new RepairOrderNeedsResolvedEvent(UploadMediaIntentService.offlineAlbumToFix, mMultipleVinFound));
                } else {
                    A35Log.v(TAG, "offlineAlbumToFix == null");
                }
                return false;
            }
            // Reset here so that later checks in this pass see only this pass's own failures.
            mErrorOccurredDuringSync = false;
            // The server list is fetched only when local albums exist, because it is used only to
            // match them.
            if (albumsToResolve.size() > 0) {
                HttpURLConnection urlConnection = null;
                try {
                    // Cancel and connectivity are checked again just before the request, since
                    // they may have changed since the first check.
                    if (ElviMexCache.getWifiConnected() && ElviMexCache.getInternetConnected() && !mIsCancelled) {
                        final GetAllRepairOrderExcludedRequestModel allRepairOrdersRequest = new GetAllRepairOrderExcludedRequestModel(false, false);
                        A35Log.v(TAG, "Reading Response From Server");
                        urlConnection = getUrlConnectionForGetRequest(allRepairOrdersRequest);
                        loadAllOnlineRepairOrdersFromServer(urlConnection, allRepairOrdersRequest);
                    }
                } catch (Exception exception) {
                    A35Log.e(TAG, "Failed to load all online repair orders from server: " + exception.getMessage());
                    mErrorOccurredDuringSync = true;
                    APBusProvider.post(new ShowDialogMessageEvent(getString(R.string.error), getString(R.string.error_unable_to_resolve_albums), true));
                } finally {
                    if (urlConnection != null) {
                        A35Log.v(TAG, "DISCONNECT FROM API");
                        urlConnection.disconnect();
                    }
                }
            }
            // Stops at the first album that cannot be matched. That album is marked for fixing and
            // the UI is asked to resolve it unless the fetch failed, and no media is uploaded this
            // pass. Matched albums have their media re-pointed and are deleted inside
            // isAlbumsResolved.
            for (BaseRepairOrderModel repairOrderToResolve : albumsToResolve) {
                if (!isAlbumsResolved(repairOrderToResolve)) {
                    setOfflineAlbumResolved(false, repairOrderToResolve);
                    if (!mErrorOccurredDuringSync) {
                        ViewAlbumPageViewerFragment.mTempAllAlbumsList = getAllOnlineRepairOrdersList();
                        APBusProvider.post(new RepairOrderNeedsResolvedEvent(repairOrderToResolve, mMultipleVinFound));
                    }
                    return true;
                }
            }
            // The three lists are merged into one, images first, then videos, then audio, so a
            // single loop handles every type.
            final ArrayList<MediaModel> allImagesForUpload = MediaDataContext.getAllImagesForUpload(getApplicationContext());
            final ArrayList<MediaModel> allVideosForUpload = MediaDataContext.getAllVideosForUpload(getApplicationContext());
            final ArrayList<MediaModel> allAudioForUpload = MediaDataContext.getAllAudiosForUpload(getApplicationContext());

            A35Log.v(TAG, "Syncing (" + String.valueOf(allImagesForUpload.size()) + ") Images, (" + String.valueOf(allVideosForUpload.size()) + ") Videos, and (" + String.valueOf(allAudioForUpload.size()) + ") Audios");
            allImagesForUpload.addAll(allVideosForUpload);
            allImagesForUpload.addAll(allAudioForUpload);
            // Uses the album list read at the start of the pass. A local album is deleted when no
            // pending media carries its DMS repair order number.
            confirmAlbumStillHasMediaOrDelete(albumsToResolve, allImagesForUpload);
            // With nothing to send, any sync notification left from an earlier pass is removed.
            if (allImagesForUpload.size() > 0) {
                A35Log.v(TAG, "Total SyncMedia = " + String.valueOf(allImagesForUpload.size()));
                showSyncNotification();
                distributeMediaUploadByMediaType(allImagesForUpload);
            } else {
                hideSyncNotification();
            }

            return true;
        }
        A35Log.v(TAG, "Skipping uploadMedia Call");
        return false;
    }

    public static synchronized void cancelUploadMediaService(Context context) {
        A35Log.v(TAG, "cancelUploadMediaService()");
        getNotificationManager(context).cancel(NOTIFICATION_ID);
        mIsCancelled = true;
    }

    /**
     * New media is uploaded one item at a time as the loop meets it. Media already on the server
     * is grouped by repair order pair and moved only after the loop ends. At the end the method
     * may start another pass.
     */
    private void distributeMediaUploadByMediaType(ArrayList<MediaModel> allMedia) {
        A35Log.v(TAG, "prepareUploadRequestForUpload");
        HashMap<String, ArrayList<MediaModel>> mediaMap = new HashMap<>();
        for (int i = 0; i < allMedia.size(); i++) {
            // Checked before each item. On loss the notification is shown again and the remaining
            // items wait for a later pass; after a cancel it stays removed.
            if (!ElviMexCache.getWifiConnected() || !ElviMexCache.getInternetConnected() || mIsCancelled) {
                A35Log.v(TAG, "Internet or Wifi was lost while syncing, so Canceling syncing loop");
                if (!mIsCancelled) {
                    showSyncNotification();
                }
                return;
            }
            // New media whose file no longer exists is deleted from the local database and skipped
            // rather than uploaded.
            if (allMedia.get(i).getIsNewMedia()) {
                File localFile = new File(allMedia.get(i).getAbsoluteLocalPath());
                if (!localFile.exists()) {
                    MediaDataContext.deleteMediaById(getApplicationContext(),
                            allMedia.get(i).getMediaTypeId(),
                            allMedia.get(i).getLocalDatabaseId());
                    continue;
                }
                A35Log.v(TAG, "Media is New, so need upload encoded for: " + allMedia.get(i).getAbsoluteLocalPath());
                prepareUploadRequestForUpload(allMedia.get(i));
            } else {
                A35Log.v(TAG, "Media is already in an album, so need simply move file Id: " + allMedia.get(i).getId());
                // Key is the target repair order id, a dash, then the current one. For example,
                // two items moving from order 7 to order 12 both land under "12-7" and are sent in
                // one request.
                String mediaKey = allMedia.get(i).getRepairOrderId() + "-" + allMedia.get(i).getOldRepairOrderId();
                if (mediaMap.containsKey(mediaKey)) {
                    mediaMap.get(mediaKey).add(allMedia.get(i));
                } else {
                    ArrayList<MediaModel> newList = new ArrayList<>();
                    newList.add(allMedia.get(i));
                    mediaMap.put(mediaKey, newList);
                }
            }
        }
        if (mediaMap.size() > 0) {
            prepareMoveMediaRequestForUpload(mediaMap);
        }
        // One snackbar per pass reports any failure. If anything succeeded, another pass runs at
        // once to pick up media added meanwhile and to reload the UI, and this repeats for as long
        // as passes keep taking action.
        A35Log.v(TAG, "Finished Syncing All Media, now call repeat to make sure no new ones are waiting");
        hideSyncNotification();
        if (UploadMediaIntentService.mErrorOccurredDuringSync) {
            APBusProvider.post(new ShowSnackBarMessageEvent("API Syncing Error Occurred", 0));
        }
        if (mTookNewActionOnPassThrough) {
            uploadMediaAwaitingSync();
        }
    }

    /**
     * Each group is checked before sending, and a lost connection or a cancel skips that group and
     * every later one. The key "12-7" splits into new order 12 and current order 7, and both parts
     * are parsed as integers.
     */
    private void prepareMoveMediaRequestForUpload(HashMap<String, ArrayList<MediaModel>> moveMediaHashMap) {
        A35Log.v(TAG, "PrepareMoveMediaRequestForUpload");
        for (Map.Entry<String, ArrayList<MediaModel>> entry : moveMediaHashMap.entrySet()) {
            if (!ElviMexCache.getWifiConnected() || !ElviMexCache.getInternetConnected() || mIsCancelled) {
                A35Log.v(TAG, "Internet or Wifi was lost while moving to new album, so Canceling move loop");
                continue;
            }
            MoveMediaToNewAlbumRequest requestToMove = new MoveMediaToNewAlbumRequest();
            String newAndCurrentRepairOrderId[] = entry.getKey().toString().split("-");
            String newRepairOrderId = newAndCurrentRepairOrderId[0];
            String currentRepairOrderId = newAndCurrentRepairOrderId[1];
            requestToMove.setNewRepairOrderId(Integer.parseInt(newRepairOrderId));
            requestToMove.setCurrentRepairOrderId(Integer.parseInt(currentRepairOrderId));
            final ArrayList<MediaModel> mediaList = entry.getValue();
            final ArrayList<Integer> mediaIdToMove = new ArrayList<>();
            // The text is built only for the log line. The trailing ", " is trimmed in two steps:
            // "4, 9, " loses its last space to become "4, 9," and then its last comma to become
            // "4, 9".
            StringBuilder mediaIdList = new StringBuilder();
            for (MediaModel mediaModel : mediaList) {
                mediaIdList.append(String.valueOf(mediaModel.getId()));
                mediaIdToMove.add(mediaModel.getId());
                mediaIdList.append(", ");
            }
            if (mediaIdList.length() > 2) {
                int lastSpaceIndex = mediaIdList.lastIndexOf(" ");
                mediaIdList.deleteCharAt(lastSpaceIndex);
                int lastCommaIndex = mediaIdList.lastIndexOf(",");
                mediaIdList.deleteCharAt(lastCommaIndex);
            }
            requestToMove.setMediaIdsToMove(mediaIdToMove);
            A35Log.v(TAG, "doUploadForMedia for RepairOrder Move: " + String.valueOf(requestToMove.getCurrentRepairOrderId()) +
                    ", with ids: " + mediaIdList.toString());

            doTransferForMediaByRepairOrder(requestToMove, mediaList);
        }
    }

    /**
     * Builds the upload request from the local record. A null description becomes an empty string,
     * and a recommendation result id below 1 becomes 1, so for example 0 or -1 is sent as 1.
     */
    private void prepareUploadRequestForUpload(MediaModel mediaModel) {
        if (!ElviMexCache.getWifiConnected() || !ElviMexCache.getInternetConnected() || mIsCancelled) {
            A35Log.v(TAG, "Internet or Wifi was lost while uploading of media to server, so canceling move loop");
            return;
        }
        A35Log.v(TAG, "PrepareUploadRequest for File: " + mediaModel.getAbsoluteLocalPath());
        if (!ElviMexCache.getWifiConnected() || !ElviMexCache.getInternetConnected() ||  mIsCancelled) {
            A35Log.v(TAG, "Internet or Wifi was lost after converting to Base 64 so cancel upload");
            return;
        }
        UploadMediaRequest requestToUpload = new UploadMediaRequest();
        // The repair order id is stored as text locally but sent as an integer, so it must hold an
        // integer for the upload to be built.
        requestToUpload.setRepairOrderId(Integer.parseInt(mediaModel.getRepairOrderId()));
        requestToUpload.setMediaTypeId(mediaModel.getMediaTypeId());
        requestToUpload.setDescription(mediaModel.getDescription() == null ? "" : mediaModel.getDescription());
        requestToUpload.setRecommendationResultId(mediaModel.getRecommendationResultId() >= 1 ? mediaModel.getRecommendationResultId() : 1);
        requestToUpload.setMediaModel(mediaModel);
        doMultiPartUploadForMedia(requestToUpload, mediaModel);
    }

    /**
     * A response of 200 or 201 deletes each item's local record and its file (when a path is set)
     * and marks the pass as having acted. Any other code or exception sets the error flag. The
     * connection is always disconnected.
     */
    private void doTransferForMediaByRepairOrder(MoveMediaToNewAlbumRequest requestToMove, ArrayList<MediaModel> mediaList) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = getUrlConnectionForPostRequest(requestToMove);
            boolean moveSuccess = writeToServerIfRequired(urlConnection, requestToMove);
            if (moveSuccess) {
                A35Log.v(TAG, "Successfully Transferred Media for RepairOrder: " + String.valueOf(requestToMove.getCurrentRepairOrderId()));
                for (MediaModel mediaModel : mediaList) {
                    MediaDataContext.deleteMediaById(getApplicationContext(), mediaModel.getMediaTypeId(), mediaModel.getLocalDatabaseId());
                    if (!mediaModel.getAbsoluteLocalPath().isEmpty()) {
                        deleteLocalCopyOfMedia(mediaModel);
                    }
                }
                mTookNewActionOnPassThrough = true;
            } else {
                A35Log.e(TAG, "API Failed to Upload Media");
                mErrorOccurredDuringSync = true;
            }
        } catch (Exception exception) {
            A35Log.e(TAG, "ERROR_ON_REQUEST: " + exception.getMessage());
            mErrorOccurredDuringSync = true;
        } finally {
            if (urlConnection != null) {
                A35Log.v(TAG, "Closing URLConnection");
                urlConnection.disconnect();
            }
        }
    }

    /**
     * On success the local record is removed first, then the file if a path is set. An exception
     * removes the notification and sets the error flag, and the calling loop goes on to the next
     * item.
     */
    private void doMultiPartUploadForMedia(UploadMediaRequest requestToUpload, MediaModel mediaModel) {
        A35Log.v(TAG, "doMultiPartUploadForMedia for File: " + mediaModel.getAbsoluteLocalPath());
        try {
            boolean uploadSuccess = writeMultiPartFileToServer(requestToUpload, mediaModel);

            if (uploadSuccess) {
                A35Log.v(TAG, "Successfully Multi-Part Upload Media for : " + mediaModel.getAbsoluteLocalPath());
                MediaDataContext.deleteMediaById(getApplicationContext(), mediaModel.getMediaTypeId(), mediaModel.getLocalDatabaseId());
                mTookNewActionOnPassThrough = true;
                if (!mediaModel.getAbsoluteLocalPath().isEmpty()) {
                    deleteLocalCopyOfMedia(mediaModel);
                }
            } else {
                A35Log.e(TAG, "API Failed to Upload Media");
                mErrorOccurredDuringSync = true;
            }
        } catch (Exception exception) {
            A35Log.e(TAG, "ERROR_ON_REQUEST: " + exception.getMessage());
            hideSyncNotification();
            mErrorOccurredDuringSync = true;
        }
    }

    /**
     * Returns true and posts LocalFileDeletedEvent when the file existed before the delete call; a
     * missing file returns false and posts nothing.
     */
    private boolean deleteLocalCopyOfMedia(MediaModel mediaModel) {
        A35Log.v(TAG, "deleteLocalCopyOfMeda for File: " + mediaModel.getAbsoluteLocalPath());
        File localMediaFile = new File(mediaModel.getAbsoluteLocalPath());
        boolean shouldDeleteFile = false;
        if (localMediaFile.exists()) {
            shouldDeleteFile = true;
            localMediaFile.delete();
        }
        if (shouldDeleteFile) {
            A35Log.v(TAG, "Deleted Media, Posting Event to Subscribers");
            APBusProvider.post(new LocalFileDeletedEvent(mediaModel));
            return true;
        }
        return false;
    }

    /**
     * Compares each album with every pending item. An album is kept when any item's repair order
     * id equals the album's DMS repair order number; otherwise it is deleted by its local ID.
     */
    private void confirmAlbumStillHasMediaOrDelete(ArrayList<BaseRepairOrderModel> albumModels, ArrayList<MediaModel> mediaModels) {
        for (BaseRepairOrderModel albumModel : albumModels) {
            boolean isMediaModelInAlbum = false;
            for (MediaModel mediaModel : mediaModels) {
                if (mediaModel.getRepairOrderId().equals(albumModel.getDMSRepairOrderNumber())) {
                    isMediaModelInAlbum = true;
                    break;
                }
            }
            if (!isMediaModelInAlbum) {
                AlbumDataContext.deleteAlbumByRepairOrderId(getApplicationContext(), albumModel.getID());
            }
        }
    }

    /**
     * The request body is written first, and that write throws on a non-2xx code only when the
     * model asks for a write. The whole body is then read line by line, joined without newlines,
     * and parsed. The result replaces the cached list, which the assignment requires to be an
     * ArrayList of repair orders.
     */
    private void loadAllOnlineRepairOrdersFromServer(HttpURLConnection urlConnection, GetAllRepairOrderExcludedRequestModel requestModel) throws Exception {
        A35Log.v(TAG, "loadAllOnlineRepairOrdersFromServer()");
        writeToServerIfRequired(urlConnection, requestModel);
        StringBuilder result = new StringBuilder();
        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            result.append(line);
        }
        A35Log.v(TAG, "RESPONSE_BODY: " + result.toString() +
                ", Casting to: " + GetAllRepairOrderExcludedResponseModel.class.getSimpleName());

        mAllOnlineRepairOrdersList = (GetAllRepairOrderExcludedResponseModel) JSONHelper.fromJson(result.toString(), GetAllRepairOrderExcludedResponseModel.class);
    }

    /**
     * A case-insensitive DMS number match wins at once and resets the VIN count. Otherwise the
     * loop counts case-insensitive VIN matches and keeps the last one. Exactly one VIN match
     * resolves the album, two or more set mMultipleVinFound and return false, and none returns
     * false. For example, no number match and two server orders with the same VIN give a count of
     * 2, so the result is false.
     */
    private boolean isAlbumsResolved(BaseRepairOrderModel repairOrderToResolve) {
        boolean isAlbumResolved = false;
        BaseRepairOrderModel resolvedRO = null;
        mMultipleVinFound = false;
        int vinCount = 0;
        for (BaseRepairOrderModel repairOrder : getAllOnlineRepairOrdersList()) {
            if (repairOrderToResolve.getDMSRepairOrderNumber().toLowerCase().equals(repairOrder.getDMSRepairOrderNumber().toLowerCase())) {
                isAlbumResolved = true;
                resolvedRO = repairOrder;
                vinCount = 0;
                break;
            } else {
                if (repairOrderToResolve.getVIN().toLowerCase().equals(repairOrder.getVIN().toLowerCase())) {
                    vinCount++;
                    resolvedRO = repairOrder;
                    isAlbumResolved = true;
                }
            }
        }
        if (isAlbumResolved && resolvedRO != null) {
            if (vinCount > 1) {
                mMultipleVinFound = true;
                isAlbumResolved = false;
            } else {
                updateMediaWithResolvedRepairOrderId(repairOrderToResolve.getID(), resolvedRO.getID());
                isAlbumResolved = true;
            }
        }
        return isAlbumResolved;
    }

    /**
     * Media is re-pointed to the server id before the temporary album is deleted, so pending media
     * always refers to an existing album id.
     */
    private void updateMediaWithResolvedRepairOrderId(String tempROId, String resolvedRepairOrderId) {
        MediaDataContext.updateMediaRepairOrderId(this, tempROId, resolvedRepairOrderId);
        AlbumDataContext.deleteAlbumByRepairOrderId(this, tempROId);
    }

    /**
     * Applies the model's timeout to both connect and read, then sets the method and headers;
     * nothing is sent until the body is written.
     */
    private HttpURLConnection getUrlConnectionForPostRequest(PostRequestModel requestModel) throws IOException {
        A35Log.v(TAG, "API_REQUEST HOST_URL: " + requestModel.getHostURL() + " with TIMEOUT: " + requestModel.getTimeOutMS());
        URL url = new URL(requestModel.getHostURL());
        A35Log.v(TAG, "opening connection");
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setConnectTimeout(requestModel.getTimeOutMS());
        httpConnection.setReadTimeout(requestModel.getTimeOutMS());
        setupRequestHeader(httpConnection, requestModel);
        return httpConnection;
    }

    /**
     * Sets up a streaming multipart connection with 1024-byte chunks and no caching, passing the
     * file path and request body as headers. setupRequestHeader runs last and sets the method and
     * its own headers.
     */
    private HttpURLConnection getMultiPartConnectionForPostRequest(PostRequestModel requestModel, MediaModel mediaModel) throws IOException {
        A35Log.v(TAG, "API_REQUEST HOST_URL: " + requestModel.getHostURL() + " with TIMEOUT: " + requestModel.getTimeOutMS());
        URL url = new URL(requestModel.getHostURL());
        A35Log.v(TAG, "opening connection");
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setDoInput(true);
        httpConnection.setDoOutput(true);
        httpConnection.setUseCaches(false);
        httpConnection.setChunkedStreamingMode(1024);
        httpConnection.setRequestProperty("Connection", "Keep-Alive");
        httpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
        httpConnection.setRequestProperty("file", mediaModel.getAbsoluteLocalPath());
        httpConnection.setRequestProperty("mediaInfo", requestModel.getBodyContent());
        setupRequestHeader(httpConnection, requestModel);
        return httpConnection;
    }

    private HttpURLConnection getUrlConnectionForGetRequest(GetRequestModel requestModel) throws IOException {
        A35Log.v(TAG, "API_REQUEST HOST_URL: " + requestModel.getHostURL() + " with TIMEOUT: " + requestModel.getTimeOutMS());
        URL url = new URL(requestModel.getHostURL());
        A35Log.v(TAG, "opening connection");
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setConnectTimeout(requestModel.getTimeOutMS());
        httpConnection.setReadTimeout(requestModel.getTimeOutMS());
        setupRequestHeader(httpConnection, requestModel);
        return httpConnection;
    }

    /**
     * The HTTP method is the request type enum's name. Token and organization cache key headers
     * are added only when the model asks for them, and the active session is read in every case.
     */
    private void setupRequestHeader(HttpURLConnection urlConnection, GetRequestModel requestModel) throws ProtocolException {
        LoginResponseModel activeUserSession = ElviMexCache.getActiveUserSession();
        urlConnection.setRequestMethod(requestModel.getRequestType().name());
        urlConnection.setRequestProperty("Content-Type", "application/json");
        A35Log.v(TAG, "REQUEST_METHOD: " + requestModel.getRequestType().name() + ", Content-Type" + "application/json");
        if (requestModel.getIncludeAuthToken()) {
            A35Log.v(TAG, "INCLUDING TOKEN HEADER");
            urlConnection.setRequestProperty("Authorization", activeUserSession.getFormattedTokenForHeader());
        }
        if (requestModel.getIncludeOrgCacheKey()) {
            A35Log.v(TAG, "INCLUDING ORG CACHE KEY: " + activeUserSession.getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
            urlConnection.setRequestProperty("X-OrgUnitCacheKey", activeUserSession.getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
        }
    }

    /**
     * Same header rules as the GET variant, applied to POST request models.
     */
    private void setupRequestHeader(HttpURLConnection urlConnection, PostRequestModel requestModel) throws ProtocolException {
        LoginResponseModel activeUserSession = ElviMexCache.getActiveUserSession();
        urlConnection.setRequestMethod(requestModel.getRequestType().name());
        urlConnection.setRequestProperty("Content-Type", "application/json");
        A35Log.v(TAG, "REQUEST_METHOD: " + requestModel.getRequestType().name() + ", Content-Type" + "application/json");
        if (requestModel.getIncludeAuthToken()) {
            A35Log.v(TAG, "INCLUDING TOKEN HEADER");
            urlConnection.setRequestProperty("Authorization", activeUserSession.getFormattedTokenForHeader());
        }
        if (requestModel.getIncludeOrgCacheKey()) {
            A35Log.v(TAG, "INCLUDING ORG CACHE KEY: " + activeUserSession.getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
            urlConnection.setRequestProperty("X-OrgUnitCacheKey", activeUserSession.getSelectedOrganizationUnit().getOrganizationUnitCacheKey());
        }
    }

    /**
     * Always writes the body, encoded with the platform default charset. It returns true only for
     * 200 or 201, returns false for other codes, and lets I/O errors propagate.
     */
    private boolean writeToServerIfRequired(HttpURLConnection urlConnection, PostRequestModel requestModel) throws IOException {
        A35Log.v(TAG, "Preparing for output stream to server");
        urlConnection.setDoOutput(true);
        OutputStream out = urlConnection.getOutputStream();
        String bodyContent = requestModel.getBodyContent();
        A35Log.v(TAG, "Writing Body: " + bodyContent);
        out.write(bodyContent.getBytes());
        out.flush();
        int responseCode = urlConnection.getResponseCode();
        A35Log.v(TAG, "RESPONSE_CODE: " + String.valueOf(responseCode));
        return responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * Writes a body only when the model asks for one, and then throws RuntimeException for any
     * code other than 200 or 201 instead of returning a flag.
     */
    private void writeToServerIfRequired(HttpURLConnection urlConnection, GetRequestModel requestModel) throws IOException {
        if (requestModel.shouldWriteToServer()) {
            A35Log.v(TAG, "Preparing for output stream to server");
            urlConnection.setDoOutput(true);
            OutputStream out = urlConnection.getOutputStream();
            String bodyContent = requestModel.getBodyContent();
            A35Log.v(TAG, "Writing Body: " + bodyContent);
            out.write(bodyContent.getBytes());
            out.flush();
            int responseCode = urlConnection.getResponseCode();
            A35Log.v(TAG, "RESPONSE_CODE: " + String.valueOf(responseCode));
            if (responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("Failed : HTTP error code : "
                        + urlConnection.getResponseCode());
            }
        }
    }

    /**
     * Builds a new OkHttp client for each file. The part type comes from the media type id, and
     * any other id leaves the type null, so the file part carries no content type of its own. The
     * token and organization key headers are always sent. Any 2xx response counts as success, the
     * response is always closed, and network failures throw to the caller.
     */
    private boolean writeMultiPartFileToServer(UploadMediaRequest requestModel, MediaModel mediaModel) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(MULTI_PART_UPLOAD_TIMEOUT_IN_MIN, TimeUnit.MINUTES)
                .writeTimeout(MULTI_PART_UPLOAD_TIMEOUT_IN_MIN, TimeUnit.MINUTES)
                .readTimeout(MULTI_PART_UPLOAD_TIMEOUT_IN_MIN, TimeUnit.MINUTES)
                .build();

        int mediaTypeId = mediaModel.getMediaTypeId();
        MediaType MEDIA_TYPE = null;
        switch (mediaTypeId) {
            case HTTPHelper.MEDIA_TYPE.IMAGE:
                MEDIA_TYPE = MediaType.parse("image/*");
                break;
            case HTTPHelper.MEDIA_TYPE.VIDEO:
                MEDIA_TYPE = MediaType.parse("video/*");
                break;
            case HTTPHelper.MEDIA_TYPE.AUDIO:
                MEDIA_TYPE = MediaType.parse("audio/*");
        }
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", mediaModel.getAbsoluteLocalPath(), RequestBody.create(MEDIA_TYPE, new File(mediaModel.getAbsoluteLocalPath())))
                .addFormDataPart("detail", requestModel.getBodyContent())
                .build();
        LoginResponseModel activeUserSession = ElviMexCache.getActiveUserSession();
        Request request = new Request.Builder()
                .url(requestModel.getHostURL())
                .addHeader("Authorization", activeUserSession.getFormattedTokenForHeader())
                .addHeader("X-OrgUnitCacheKey", activeUserSession.getSelectedOrganizationUnit().getOrganizationUnitCacheKey())
                .post(requestBody)
                .build();
        final Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                return false;
            }
            return true;
        } finally {
            response.close();
        }
    }

    /**
     * The cancel action broadcasts to UploadMediaNotificationReceiver with the
     * "cancelNotification" extra. The notification shows indeterminate progress.
     */
    private void showSyncNotification() {

        // pending intent to cancel notification
        Intent cancelSync = new Intent(this, UploadMediaNotificationReceiver.class);
        cancelSync.putExtra("cancelNotification", true);
        PendingIntent cancelNotification = PendingIntent.getBroadcast(this, 0, cancelSync, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.title_notification_sync_in_progress))
                .setContentText(getString(R.string.text_notification_data_syncing))
                .setSmallIcon(R.drawable.ic_popup_sync)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.ic_ap_launcher))
                .setProgress(0, 0, true)
                .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_ap_cancel, getString(R.string.cancel), cancelNotification).build())
                .build();
        // The no-clear and ongoing flags stop the user from swiping the notification away, so it
        // goes only through the cancel action or hideSyncNotification.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        getNotificationManager(this).notify(NOTIFICATION_ID, notification);
    }

    /**
     * Removes the sync notification by its shared id; removing one that is not showing has no
     * effect.
     */
    private void hideSyncNotification() {
        getNotificationManager(this).cancel(NOTIFICATION_ID);
    }
}
