/*
 * Full-screen media screens share this base activity for deleting and moving a single photo or
 * video, in two modes chosen by the remembered login selection ("MP1" or "MP2"). The selected
 * media is held in static fields, so any caller and any instance sees the same value. Menu actions
 * send control either to a remote API task, a local database and file delete, or a select-album
 * screen whose result comes back through onActivityResult. For MP1, moving local media saves a
 * thumbnail, queues an upload row and may start the upload-URL service chain. Lifecycle hooks
 * cancel pending delete and cache-clear tasks when the screen pauses.
 */
package com.elvimex.mpi.elvimex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTask;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTaskMP1;
import com.elvimex.mpi.elvimex.apis.requests.DeleteMediaRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.mp1.DeleteMediaRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.requests.mp1.GetUploadUrlRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.requests.mp1.TransferMediaRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.responses.DeleteMediaResponseModel;
import com.elvimex.mpi.elvimex.apis.responses.mp1.TransferMediaResponseModelMP1;
import com.elvimex.mpi.elvimex.apis.services.GetUploadURLIntentService;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.asynctasks.ClearGlideCacheAsyncTask;
import com.elvimex.mpi.elvimex.asynctasks.DeleteLocalMediaAsyncTask;
import com.elvimex.mpi.elvimex.asynctasks.mp1.DeleteLocalMediaAsyncTaskMP1;
import com.elvimex.mpi.elvimex.asynctasks.mp1.DeleteLocalThumbnailAsyncTaskMP1;
import com.elvimex.mpi.elvimex.asynctasks.mp1.SaveLocalThumbnailAsyncTask;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.database.UploadMediaDBMP1;
import com.elvimex.mpi.elvimex.fragments.ViewAlbumPageViewerFragment;
import com.elvimex.mpi.elvimex.interfaces.IAsyncTaskListener;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.models.mp1.MediaDetailMP1;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.elvimex.mpi.elvimex.models.mp1.UploadMediaDBModel;
import com.elvimex.mpi.elvimex.uploadmedia.receiver.GetUploadURLResultReceiver;
import com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.FileNameUtil;
import com.elvimex.mpi.elvimex.utils.Globals;
import com.elvimex.mpi.elvimex.utils.NetworkUtil;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public abstract class BaseViewFullScreenMediaActivity extends BaseActivity {

    /**
     * Static, so the value persists across activity instances until it is overwritten; it picks
     * the remote branch in delete, move and transfer.
     */
    public static boolean isRemoteMedia;
    public static MediaModel selectedMediaModel;
    public static MediaDetailMP1 selectedMediaDetailsMP1;

    /**
     * Static RO id and VIN used by MP1; onDestroy resets both to null. repairOrderIdMP1 must hold
     * a numeric string whenever remote media is transferred.
     */
    public static String vinNumberMP1, repairOrderIdMP1;
    /**
     * Remembered login mode read in onCreate; it is compared case-insensitively after trimming,
     * against "MP1" or "MP2".
     */
    protected String loginSelection;


    protected ClearGlideCacheAsyncTask mClearGlideCacheAsyncTask;

    /**
     * Held only so the task outlives the method that starts it; onPause does not cancel it.
     */
    private APIAsyncTaskMP1<TransferMediaRequestModelMP1, TransferMediaResponseModelMP1> mTransferMediaMP1;

    /**
     * Upload queue table for MP1 media; it is created in onCreate, so it is null before that.
     */
    private UploadMediaDBMP1 uploadMediaDBMP1;

    /**
     * Async task that deletes a media from a repair order
     */
    protected APIAsyncTask<DeleteMediaRequestModel, DeleteMediaResponseModel> mDeleteRemoteMediaAsyncTask;

    /**
     * The MP1 remote delete task, which cancelDeleteRemoteMediaMP1 cancels on pause.
     */
    protected APIAsyncTaskMP1<DeleteMediaRequestModelMP1, TransferMediaResponseModelMP1> mDeleteMediaAsyncTaskMP1;


    private SaveLocalThumbnailAsyncTask mSaveLocalThumbnailAsyncTask;

    /**
     * Subclasses supply the MP2 media model that is the target of delete and move actions.
     */
    abstract MediaModel getSelectedMedia();

    abstract MediaDetailMP1 getSelectedMediaMP1();

    /**
     * Pausing cancels the cache-clear task and both remote delete tasks and drops their
     * references, so a delete that has not finished is abandoned and its callbacks do not close
     * the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelClearGlideCacheThreadIfActive();
        cancelDeleteRemoteMediaThreadIfActive();

        cancelDeleteRemoteMediaMP1();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the MP1 RO id and VIN are cleared; the other static selections keep their values
        // after the screen is gone.
        repairOrderIdMP1 = null;
        vinNumberMP1 = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode must be readable here, because every menu and result branch later calls trim()
        // on it.
        loginSelection = APSharedPreference.getRememberLoginSelection(this);
        uploadMediaDBMP1 = new UploadMediaDBMP1(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home: //Returning back to previous page
                A35Log.v(TAG, "onOptionItemSelected: home");
                // Home waits one second before finishing, and the event still falls through to
                // super after the break.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

                break;
            case R.id.action_view_full_screen_media_move:
                // MP1 blocks a move while the media is syncing or already tied to a recommendation
                // (non-zero RoRecId); MP2 always opens the album picker.
                if (loginSelection.trim().equalsIgnoreCase("MP1")) {
                    if (selectedMediaDetailsMP1.isSyncing()) {
                        showSnackBarMessage(getResources().getString(R.string.snackbar_message_media_sync_going_on), Snackbar.LENGTH_LONG);
                    } else {
                        if (selectedMediaDetailsMP1.getRoRecId() != 0) {
                            showSnackBarMessage(getResources().getString(R.string.snackbar_message_media_already_with_recommendation), Snackbar.LENGTH_LONG);
                        } else {
                            startSelectAlbumForMoveActivity();
                        }
                    }

                } else {
                    startSelectAlbumForMoveActivity();
                }
                break;
            case R.id.action_view_full_screen_media_delete:
                // MP2 needs a connection only for remote media; local media can be deleted
                // offline. The sync tooltip is enabled for this path.
                if (loginSelection.trim().equalsIgnoreCase("MP2")) {
                    if ((ElviMexCache.getIsOnline() && isRemoteMedia) || (!isRemoteMedia)) {
                        deleteSelectedMedia(true);
                    } else {
                        showSnackBarMessage(getString(R.string.snackbar_message_internet_is_required_to_delete_media), Snackbar.LENGTH_LONG);
                    }
                } else {

                    // MP1 remote delete is refused when a recommendation is attached; otherwise
                    // the progress dialog stays up until the callback either closes the screen or
                    // toasts the error.
                    if (isRemoteMedia) {
                        if (selectedMediaDetailsMP1.getRoRecId() != 0) {
                            showSnackBarMessage(getResources().getString(R.string.snackbar_message_media_already_with_recommendation), Snackbar.LENGTH_LONG);
                        } else {

                            showProgressDialog(TAG, getResources().getString(R.string.progress_dialog_deleting_media));
                            deleteRemoteMediaMP1(new callBackForUploadMedia() {
                                @Override
                                public void success() {
                                    hideProgressDialog(TAG);
                                    finish();
                                }

                                @Override
                                public void failed(String message) {
                                    hideProgressDialog(TAG);
                                    Toast.makeText(BaseViewFullScreenMediaActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } else {
                        // MP1 local delete shows no progress dialog and closes the screen only
                        // when the file task returns a model.
                        deleteLocalMediaMP1();

                    }
                }
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful album pick is handled here; any other result, or a pick that lacks the
        // needed extras, goes on to super.
        if (resultCode == RESULT_OK && requestCode == Globals.REQUEST_CODES.SELECT_ALBUM) {
            if (data != null) {
                // Reset value when the move process is completed
                ViewAlbumPageViewerFragment.isSelectingAlbumForResult = false;
                String repairOrderID = data.getStringExtra("keyRepairOrderId");
                String vIN = data.getStringExtra("keyVin");


                // Update the SelectedMedia and save it
                if (loginSelection.trim().equalsIgnoreCase("MP2")) {
                    // MP2 needs only the repair order id, while MP1 needs both id and VIN; the
                    // return skips the super call once the result has been handled.
                    if (repairOrderID != null) {
                        saveSelectedMediaForRepairOrder(repairOrderID);
                        return;
                    }
                } else {
                    if (repairOrderID != null && vIN != null) {
                        transferMediaToAnotherRO(repairOrderID, vIN);
                        return;
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the media is still syncing and the flag is set, nothing is deleted unless the user taps
     * the force-delete snackbar action; ignoring the snackbar leaves the media untouched.
     */
    protected void deleteSelectedMedia(boolean showSnackbarTooltipAboutSync) {
        // Check if synced
        if (getSelectedMedia().getIsSyncing() && showSnackbarTooltipAboutSync) {
            // Prompt user with snackbar
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_message_media_not_synced_yet) + " " + getSelectedMedia().getAbsoluteLocalPath(), Snackbar.LENGTH_LONG);

            snackbar.setAction(R.string.snackbar_action_force_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // continue with delete
                    if (isRemoteMedia) {
                        deleteRemoteMedia();
                    } else {
                        attemptRemovalOfMediaFromLocal();
                    }
                }
            });

            snackbar.show();
        } else {
            // continue with delete
            if (isRemoteMedia) {
                deleteRemoteMedia();
            } else {
                attemptRemovalOfMediaFromLocal();
            }
        }
    }

    // This method will retry until success or cancel
    private void attemptRemovalOfMediaFromLocal() {
        // The progress dialog is hidden once the file delete finishes. On failure a snackbar offers a retry.
        showProgressDialog(TAG, getString(R.string.progress_dialog_removing_media_from_local_storage));
        // Remove from local media database
        boolean isDeleted = true;
        // The database row is deleted only for media still marked syncing; for other media
        // isDeleted stays true and only the file is removed. A count above zero counts as success,
        // and the syncing flag is cleared when that happens.
        if (getSelectedMedia().getIsSyncing()) {
            isDeleted = (MediaDataContext.deleteMediaById(BaseViewFullScreenMediaActivity.this, getSelectedMedia().getMediaTypeId(), getSelectedMedia().getLocalDatabaseId()) > 0);
            getSelectedMedia().setIsSyncing(!isDeleted);
        }
        if (isDeleted) {
            // A non-null model from the task means the file delete worked; null shows a retry
            // snackbar, which calls this method again, so retries continue as long as the user
            // keeps tapping.
            DeleteLocalMediaAsyncTask deleteLocalMediaAsyncTask = new DeleteLocalMediaAsyncTask(BaseViewFullScreenMediaActivity.this, getSelectedMedia()) {
                @Override
                protected void onPostExecute(final MediaModel mediaModel) {
                    hideProgressDialog(TAG);
                    if (mediaModel != null) {
                        // Return to media view edit screen
                        finish();
                    } else {
                        // Prompt user
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_message_media_failed_to_delete_from_local_file_system) + " " + getSelectedMedia().getAbsoluteLocalPath(), Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.snackbar_action_try_again, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry method
                                attemptRemovalOfMediaFromLocal();
                            }
                        });
                        snackbar.show();
                    }
                }
            };
            deleteLocalMediaAsyncTask.execute();
        } else {
            // Prompt user
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_message_media_failed_to_delete_from_local_database) + " " + getSelectedMedia().getAbsoluteLocalPath(), Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.snackbar_action_try_again, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry method
                    attemptRemovalOfMediaFromLocal();
                }
            });
            snackbar.show();
        }
    }

    /**
     * For syncing media the queued upload row, its thumbnail file and the table entry are removed
     * before the media file itself is deleted. All lookups use the trimmed absolute path as the
     * key.
     */
    private void deleteLocalMediaMP1() {
        if (selectedMediaDetailsMP1.isSyncing()) {

            // Syncing
            UploadMediaDBModel uploadMediaDBModel = uploadMediaDBMP1.getUploadTableRowData(selectedMediaDetailsMP1.getAbsoluteLocalPath().trim());
            // With no queued row there is no thumbnail path, so only the table delete and the file
            // delete run.
            if (uploadMediaDBModel != null) {
                DeleteLocalThumbnailAsyncTaskMP1 deleteLocalThumbnailAsyncTaskMP1 = new DeleteLocalThumbnailAsyncTaskMP1(this, uploadMediaDBModel.getThumbnailLocalPath()) {
                    @Override
                    protected void onPostExecute(Boolean getSuccess) {
                        super.onPostExecute(getSuccess);

                    }
                };
                // The thumbnail delete runs asynchronously and its result is not checked; the
                // table row is deleted right after, without waiting for it.
                deleteLocalThumbnailAsyncTaskMP1.execute();
            }
            // Delete from database table
            uploadMediaDBMP1.deleteSyncMediaData(selectedMediaDetailsMP1.getAbsoluteLocalPath().trim());
        }
        // Calling local media file delete
        DeleteLocalMediaAsyncTaskMP1 deleteLocalMediaAsyncTaskMP1 = new DeleteLocalMediaAsyncTaskMP1(BaseViewFullScreenMediaActivity.this, selectedMediaDetailsMP1) {
            @Override
            protected void onPostExecute(MediaDetailMP1 mediaModel) {

                // A null result means the file was not deleted; the screen then stays open and no
                // message is shown.
                if (mediaModel != null) {
                    // finish is posted to the UI thread rather than called directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Return to media view edit screen
                            finish();
                        }
                    });

                }
            }
        };

        deleteLocalMediaAsyncTaskMP1.execute();

    }

    /**
     * The remote delete for MP2 sends a one-item id list along with the repair order id read from
     * ViewAlbumMediaActivity's static selection, which must be set before this runs.
     */
    protected void deleteRemoteMedia() {
        // Display progress while request is processing
        showProgressDialog(TAG, getString(R.string.progress_dialog_deleting_media_from_server));

        A35Log.v(TAG, "deleteMediaForRepairOrder");

        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(getSelectedMedia().getId());

        // Create new Async task
        mDeleteRemoteMediaAsyncTask = new APIAsyncTask<>(new DeleteMediaRequestModel(ViewAlbumMediaActivity.selectedRepairOrderModel.getID(), ids), DeleteMediaResponseModel.class, BaseViewFullScreenMediaActivity.this, new IAsyncTaskListener<DeleteMediaResponseModel>() {
            @Override
            public void onSuccess(DeleteMediaResponseModel result) {
                A35Log.v(TAG, "onSuccess()");

                // Dismiss progress while processing request
                hideProgressDialog(TAG);
                // Return to media edit screen
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                A35Log.e(TAG, errorMessage);
                // Dismiss progress while processing request
                hideProgressDialog(TAG);
                showDialogMessage(getString(R.string.error), getString(R.string.error_deleting_media_try_again));
            }
        });
        // Execute the Async task in the THREAD_POOL executor
        mDeleteRemoteMediaAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used by MP2 after an album is picked. The media is reinserted locally under the new repair
     * order; for remote media that queued row is the move, which the sync sends to the server.
     */
    protected void saveSelectedMediaForRepairOrder(String repairOrderId) {
        A35Log.v(TAG, "saveSelectedMediaForRepairOrder()");

        // The current RO id is kept as the old id before it is overwritten, and both changes are
        // made to the shared model even when the snackbar action is never tapped.
        getSelectedMedia().setOldRepairOrderId(getSelectedMedia().getRepairOrderId());
        getSelectedMedia().setRepairOrderId(repairOrderId);
        // Check if synced
        if (getSelectedMedia().getIsSyncing()) {
            // Show snackbar offering to force the move
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_message_media_unsynced_with_prev_move) + " " + getSelectedMedia().getAbsoluteLocalPath(), Snackbar.LENGTH_LONG);

            // Forcing the move deletes the existing local row first, so the reinsert replaces the
            // earlier unsynced move and does not add a second pending row.
            snackbar.setAction(R.string.snackbar_action_force_move, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Force move, replacing the previous move that is not synced yet

                    // delete from local
                    MediaDataContext.deleteMediaById(BaseViewFullScreenMediaActivity.this, getSelectedMedia().getMediaTypeId(), getSelectedMedia().getLocalDatabaseId());

                    // Save as new media
                    MediaDataContext.insertNewMedia(getSelectedMedia(), getSelectedMedia().getIsNewMedia(), BaseViewFullScreenMediaActivity.this);


                    // Return to media view edit screen
                    finish();
                }
            });

            snackbar.show();


        } else {
            // Save as new media
            MediaDataContext.insertNewMedia(getSelectedMedia(), getSelectedMedia().getIsNewMedia(), BaseViewFullScreenMediaActivity.this);

            // Return to media view edit screen
            finish();
        }
    }

    /**
     * The picked album returns through onActivityResult under the SELECT_ALBUM request code.
     */
    protected void startSelectAlbumForMoveActivity() {
        Intent moveMediaPage = new Intent(this, SelectAlbumActivity.class);
        startActivityForResult(moveMediaPage, Globals.REQUEST_CODES.SELECT_ALBUM);
    }

    /**
     * Safely cancels the Async task that
     * deletes a media from a repair order.
     */
    private void cancelDeleteRemoteMediaThreadIfActive() {
        A35Log.v(TAG, "cancelThreadsIfActive()");
        // If the Async thread task exists
        if (mDeleteRemoteMediaAsyncTask != null) {
            // If the task is not canceled
            if (!mDeleteRemoteMediaAsyncTask.isCancelled()) {
                A35Log.v(TAG, "Canceling mGetAllRepairOrderExcludedAsyncTask");
                // Cancel task
                mDeleteRemoteMediaAsyncTask.cancel(true);
                // Dismiss dialog if shown
                hideProgressDialog(TAG);
            } else {
                A35Log.v(TAG, "mDeleteRemoteMediaAsyncTask was not running");
            }
            // Clear reference
            A35Log.v(TAG, "Setting mDeleteRemoteMediaAsyncTask to null");
            mDeleteRemoteMediaAsyncTask = null;
        } else {
            A35Log.v(TAG, "mDeleteRemoteMediaAsyncTask was null already");
        }
    }

    /**
     * Same cancel-then-null pattern as the delete task, but no progress dialog is hidden, since
     * clearing the cache shows none.
     */
    private void cancelClearGlideCacheThreadIfActive() {
        A35Log.v(TAG, "cancelThreadsIfActive()");
        // If the Async thread task exists
        if (mClearGlideCacheAsyncTask != null) {
            // If the task is not canceled
            if (!mClearGlideCacheAsyncTask.isCancelled()) {
                A35Log.v(TAG, "Canceling mClearGlideCacheAsyncTask");
                // Cancel task
                mClearGlideCacheAsyncTask.cancel(true);
            } else {
                A35Log.v(TAG, "mClearGlideCacheAsyncTask was not running");
            }
            // Clear reference
            A35Log.v(TAG, "Setting mClearGlideCacheAsyncTask to null");
            mClearGlideCacheAsyncTask = null;
        } else {
            A35Log.v(TAG, "mClearGlideCacheAsyncTask was null already");
        }
    }

    /**
     * Builds the credentials model from remembered preferences: dealer id, user name, password,
     * client id and shop id, in the constructor's order. frameDataForMP1 below builds the same
     * model.
     */
    protected RepairOrdersRequestUserInfoModelMP1 frameDataForTransferMediaMP1() {
        String userName = APSharedPreference.getRememberUsername(this);
        String passWord = APSharedPreference.getRememberPassword(this);
        int clientId = APSharedPreference.getRememberClientId(this);
        String dealerID = APSharedPreference.getRememberDealerId(this);
        int shopDetailId = APSharedPreference.getRememberShopId(this);
        return new RepairOrdersRequestUserInfoModelMP1(dealerID, userName, passWord, clientId, shopDetailId);
    }


    /**
     * Synchronized on the activity, so two callers cannot assign the task field at once. The task
     * runs through execute(), not the thread pool used by the other API calls, and it reports to
     * the callback through success or failed.
     */
    protected synchronized void deleteRemoteMediaMP1(final callBackForUploadMedia callback) {

        mDeleteMediaAsyncTaskMP1 = new APIAsyncTaskMP1<>(new DeleteMediaRequestModelMP1(frameDataForTransferMediaMP1(), selectedMediaDetailsMP1.getMediaDetailId()), TransferMediaResponseModelMP1.class, this, new IAsyncTaskListener<TransferMediaResponseModelMP1>() {
            @Override
            public void onSuccess(TransferMediaResponseModelMP1 result) {
                callback.success();
            }

            @Override
            public void onError(String errorMessage) {

                callback.failed(errorMessage);
            }
        });
        mDeleteMediaAsyncTaskMP1.execute();

    }

    /**
     * Like cancelDeleteRemoteMediaThreadIfActive, but for the MP1 delete task; it also hides the
     * progress dialog that the MP1 delete menu path shows.
     */
    private void cancelDeleteRemoteMediaMP1() {
        A35Log.v(TAG, "cancelThreadsIfActive()");
        // If the Async thread task exists
        if (mDeleteMediaAsyncTaskMP1 != null) {
            // If the task is not canceled
            if (!mDeleteMediaAsyncTaskMP1.isCancelled()) {
                A35Log.v(TAG, "Canceling mGetAllRepairOrderExcludedAsyncTask");
                // Cancel task
                mDeleteMediaAsyncTaskMP1.cancel(true);
                // Dismiss dialog if shown
                hideProgressDialog(TAG);
            } else {
                A35Log.v(TAG, "mDeleteRemoteMediaAsyncTask was not running");
            }
            // Clear reference
            A35Log.v(TAG, "Setting mDeleteRemoteMediaAsyncTask to null");
            mDeleteMediaAsyncTaskMP1 = null;
        } else {
            A35Log.v(TAG, "mDeleteRemoteMediaAsyncTask was null already");
        }
    }

    /**
     * Credentials for the upload-URL request in getUploadURLs.
     */
    protected RepairOrdersRequestUserInfoModelMP1 frameDataForMP1() {
        String userName = APSharedPreference.getRememberUsername(this);
        String passWord = APSharedPreference.getRememberPassword(this);
        int clientId = APSharedPreference.getRememberClientId(this);
        String dealerID = APSharedPreference.getRememberDealerId(this);
        int shopDetailId = APSharedPreference.getRememberShopId(this);
        return new RepairOrdersRequestUserInfoModelMP1(dealerID, userName, passWord, clientId, shopDetailId);
    }

    /**
     * Bridges the MP1 delete task to its caller; the task listener calls exactly one of the two
     * methods per request.
     */
    interface callBackForUploadMedia {
        void success();

        void failed(String message);
    }

    /**
     * @param repairOrderID RoID which is selected from the list
     * @param vehicleIN     RO VIN which is selected
     */
    private void transferMediaToAnotherRO(String repairOrderID, String vehicleIN) {

        // Remote media is moved on the server. Local media is instead queued for upload under the
        // new RO, with a fresh thumbnail.
        if (isRemoteMedia) {
            // Both ids are compared as integers, so "007" and "7" count as the same album. Each
            // must parse as an int, or a NumberFormatException ends the move.
            if (Integer.parseInt(repairOrderIdMP1) == Integer.parseInt(repairOrderID)) {
                A35Log.v(TAG, "Selected Same Album as already in for the move, so no action will be taken");
                showSnackBarMessage(getString(R.string.snackbar_message_selected_same_album_no_media_moved), Snackbar.LENGTH_LONG);
            } else {
                // API call to transfer the media
                transferMediaTOAnotherROAPI(repairOrderID, vehicleIN, selectedMediaDetailsMP1.getMediaDetailId());
            }
        } else {
            // Save the selected media to local database
            saveThumbnail(repairOrderID, vehicleIN);
        }
    }

    /**
     * Writes a generated thumbnail under the app's external "THUMBNAIL" folder, queues the media
     * for upload and may start the upload chain. If no thumbnail can be built, a transfer-failed
     * toast is shown and nothing is queued.
     */
    protected void saveThumbnail(final String repairOrderID, final String vehicleIN) {
        final String thumbnailFilePathLocal = new File(getExternalFilesDir("THUMBNAIL"), FileNameUtil.generateThumbnailFileName()).getAbsolutePath();
        Bitmap thumbnail = createThumbNail(selectedMediaDetailsMP1);
        if (thumbnail == null) {
            Toast.makeText(BaseViewFullScreenMediaActivity.this, getResources().getString(R.string.toast_media_transfer_failed), Toast.LENGTH_LONG).show();
            return;
        }


        mSaveLocalThumbnailAsyncTask = new SaveLocalThumbnailAsyncTask(this, thumbnailFilePathLocal, thumbnail) {
            @Override
            protected void onPostExecute(final Boolean getSuccess) {
                // When saving fails nothing is queued and no message is shown.
                if (getSuccess) {
                    // Success, save to DB
                    uploadMediaDBMP1.insertMediaData(getMediaFormat(selectedMediaDetailsMP1.getMediaTypeId()), selectedMediaDetailsMP1.getAbsoluteLocalPath(), thumbnailFilePathLocal, repairOrderID, vehicleIN);
                    //If Already running upload service, Don't run it again
                    if (!MediaUploadIntentService.isIntentServiceRunning) {
                        // Check Internet Connection and start the service
                        if (NetworkUtil.isInternetAvailable(BaseViewFullScreenMediaActivity.this)) {
                            // The upload chain starts from the first queued row, which can be an
                            // earlier entry than the one just inserted; offline, the row just
                            // waits in the queue.
                            UploadMediaDBModel uploadMediaDBModel = uploadMediaDBMP1.getUploadTableFirstRowData();
                            if (uploadMediaDBModel != null) {
                                getUploadURLs(uploadMediaDBModel);
                            }
                        }
                    }
                }
            }
        };
        mSaveLocalThumbnailAsyncTask.execute();

    }


    /**
     * Returns null when any step throws, including a media type that is neither image nor video,
     * because createScaledBitmap then gets a null bitmap.
     */
    private Bitmap createThumbNail(MediaDetailMP1 mediaDetailMP1) {
        Bitmap bitmap = null;
        try {
            Bitmap thumbImage = null;
            if (mediaDetailMP1.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.IMAGE) {
                // Image
                thumbImage = BitmapFactory.decodeFile(mediaDetailMP1.getAbsoluteLocalPath());
            } else if (mediaDetailMP1.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.VIDEO) {
                thumbImage = ThumbnailUtils.createVideoThumbnail(mediaDetailMP1.getAbsoluteLocalPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            }
            // Scaling ignores the aspect ratio: a 4000x3000 photo becomes 300x300, stretched, with
            // no filtering.
            thumbImage = Bitmap.createScaledBitmap(thumbImage, 300, 300, false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The PNG round trip at quality 100 is lossless, so the decoded bitmap has the same
            // pixels as the scaled one.
            thumbImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }


    /**
     * Starts the service that requests the upload URL
     * for the given queued media.
     */
    public void getUploadURLs(UploadMediaDBModel uploadMediaDBModel) {

        // The receiver gets the service's result on this activity's main-thread handler.
        GetUploadURLResultReceiver mGetUploadURLReceiver = new GetUploadURLResultReceiver(this, new Handler());
        Intent URLIntent = new Intent(this, GetUploadURLIntentService.class);
        // The RO id is parsed to an int for the request model and also passed on as the original
        // string, next to the VIN and queue row id, for the result handling.
        URLIntent.putExtra("request", new GetUploadUrlRequestModelMP1(frameDataForMP1(), uploadMediaDBModel.getMediaFormat(), Integer.parseInt(uploadMediaDBModel.getRoId()), uploadMediaDBModel.getVin()));
        URLIntent.putExtra("receiver", mGetUploadURLReceiver);
        URLIntent.putExtra("repairOrderID", uploadMediaDBModel.getRoId());
        URLIntent.putExtra("vIN", uploadMediaDBModel.getVin());
        URLIntent.putExtra("row_id", uploadMediaDBModel.getRow_id());
        startService(URLIntent);

    }


    /*
    API call to transfer an media from one album/RO to another album/RO
     */
    private void transferMediaTOAnotherROAPI(String roId, String vin, int mediaDetailID) {
        A35Log.v(TAG, "transferMediaTOAnotherROAPI");
        showProgressDialog(TAG, getResources().getString(R.string.progress_dialog_transferring_media));

        // Create new Async task to transfer the media
        mTransferMediaMP1 = new APIAsyncTaskMP1<>(new TransferMediaRequestModelMP1(frameDataForTransferMediaMP1(), Integer.parseInt(roId), vin, mediaDetailID), TransferMediaResponseModelMP1.class, this, new IAsyncTaskListener<TransferMediaResponseModelMP1>() {
            @Override
            public void onSuccess(TransferMediaResponseModelMP1 result) {
                A35Log.v(TAG, "onSuccess() returned: " + result);

                Toast.makeText(BaseViewFullScreenMediaActivity.this, getResources().getString(R.string.toast_media_transferred_successfully), Toast.LENGTH_LONG).show();
                // Dismiss progress while processing request
                hideProgressDialog(TAG);
                // Close this screen
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                A35Log.e(TAG, errorMessage);
                Toast.makeText(BaseViewFullScreenMediaActivity.this, getResources().getString(R.string.toast_media_transfer_failed), Toast.LENGTH_LONG).show();
                // Dismiss progress while processing request
                hideProgressDialog(TAG);

            }
        });
        // Execute the Async task in the THREAD_POOL executor
        mTransferMediaMP1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Maps the media type to the upload file format: image gives "jpg", video gives "mp4", and any
     * other id gives an empty string.
     */
    private String getMediaFormat(int mediaTypeId) {
        if (mediaTypeId == HTTPHelper.MEDIA_TYPE.IMAGE)
            return "jpg";
        else if (mediaTypeId == HTTPHelper.MEDIA_TYPE.VIDEO)
            return "mp4";
        else
            return "";

    }


}
