/*
 * Shows the app's locally stored photos and videos, plus audio files in one mode, in a four-column
 * grid, and lets the user multi-select them to delete them or assign them to a repair order. Most
 * paths branch on the login selection string read from shared preferences in onResume: "MP2"
 * (trimmed, any case) uses MediaModel lists and the local media and album tables; any other value
 * uses MediaDetailMP1 lists, generated thumbnail files and an upload table. onResume builds the
 * grid through syncUI and then fills the list by scanning the app's external files directories.
 * Selection is a flag on each model object, which the adapter shares by reference. The move action
 * opens SelectAlbumActivity, and onActivityResult routes the chosen repair order to either the
 * local save path or the upload path. A broadcast receiver registered from onStart to onStop,
 * together with bus events, reloads or prunes the list, and static flags carry multi-select and
 * scan state to and from other screens.
 */
package com.elvimex.mpi.elvimex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.activities.BaseViewFullScreenMediaActivity;
import com.elvimex.mpi.elvimex.activities.SelectAlbumActivity;
import com.elvimex.mpi.elvimex.activities.ViewFullScreenAudioActivity;
import com.elvimex.mpi.elvimex.activities.ViewFullScreenImageActivity;
import com.elvimex.mpi.elvimex.activities.ViewFullScreenVideoActivity;
import com.elvimex.mpi.elvimex.adapters.MediaModelGridAdapter;
import com.elvimex.mpi.elvimex.apis.requests.mp1.GetUploadUrlRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.services.GetUploadURLIntentService;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.asynctasks.DeleteLocalMediaAsyncTask;
import com.elvimex.mpi.elvimex.asynctasks.mp1.DeleteLocalMediaAsyncTaskMP1;
import com.elvimex.mpi.elvimex.asynctasks.mp1.DeleteLocalThumbnailAsyncTaskMP1;
import com.elvimex.mpi.elvimex.asynctasks.mp1.SaveLocalThumbnailAsyncTask;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.AlbumDataContext;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.database.UploadMediaDBMP1;
import com.elvimex.mpi.elvimex.decorators.GridSpacingItemDecoration;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.LocalFileDeletedEvent;
import com.elvimex.mpi.elvimex.events.MoveToAlbumEvent;
import com.elvimex.mpi.elvimex.events.ShowSnackBarMessageEvent;
import com.elvimex.mpi.elvimex.interfaces.IDrawerActivityCallback;
import com.elvimex.mpi.elvimex.interfaces.ISnackBarMakerListener;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.models.mp1.MediaDetailMP1;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.elvimex.mpi.elvimex.models.mp1.UploadMediaDBModel;
import com.elvimex.mpi.elvimex.services.UploadMediaIntentService;
import com.elvimex.mpi.elvimex.uploadmedia.receiver.GetUploadURLResultReceiver;
import com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.FileNameUtil;
import com.elvimex.mpi.elvimex.utils.Globals;
import com.elvimex.mpi.elvimex.utils.MediaHelper;
import com.elvimex.mpi.elvimex.utils.NetworkUtil;
import com.elvimex.mpi.elvimex.utils.SnackBarMaker;
import com.elvimex.mpi.elvimex.utils.TimeUtil;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Implements the grid adapter's listener interface, so the adapter, built with this fragment as
 * its listener, delivers taps and long presses to mediaModelGrid_onItemClick and
 * mediaModelGrid_onItemLongClick.
 */
public class CameraRollFragment extends BaseFragment
        implements MediaModelGridAdapter.ItemSelectedListener {

    // members
    private static final String TAG = "ap_" + CameraRollFragment.class.getSimpleName();

    /**
     * The same column count goes to the layout manager and to the spacing decoration in syncUI, so
     * cell spacing always matches the number of columns.
     */
    private final int GRID_SPAN = 4;

    /**
     * List used in "MP2" mode. It is the same instance handed to the adapter, so clear, addAll and
     * remove change what the grid shows, and each change must be followed by an adapter
     * notification.
     */
    private ArrayList<MediaModel> mMediaModelList;
    private MediaModelGridAdapter mMediaModelGridAdapter;
    private RecyclerView rvCameraRoll;

    /**
     * Static, so the value is shared by every instance and outlives the fragment. onAttach resets
     * it to false, and enableMultiSelectMode keeps it equal to the adapter's own flag.
     */
    public static boolean mMultiSelectIsEnabled;

    /**
     * Set by the cast in onAttach and left null if the host context does not implement the
     * interface. enableMultiSelectMode calls it whenever shouldSwap is true.
     */
    private IDrawerActivityCallback mBaseActivityCallback;
    /**
     * Assigned in syncUI. startSelectAlbumForMoveActivity uses it as the intent context, so it
     * depends on syncUI having run from onResume first.
     */
    private Activity mAppCompatActivity;

    /**
     * The menu item fields are assigned only in onCreateOptionsMenu. enableMultiSelectMode uses
     * them without null checks, while checkIfMediaIsEmpty checks two of them before use.
     */
    private MenuItem mMenuItemDelete;
    private MenuItem mMenuItemMove;
    private MenuItem mMenuUnselect;
    private MenuItem mMenuDone;
    private MenuItem mMenuOverflow;
    private MenuItem mMenuSelect;

    /**
     * Static flag read from other screens. When it is true, the menu never shows delete,
     * multi-select is switched on as soon as the menu is built, and enableMultiSelectMode leaves
     * only the Done item visible.
     */
    public static boolean mIsFromScan;

    // MP1 media list, shared with the grid adapter
    private ArrayList<MediaDetailMP1> mMediaModelListMP1;

    // MP1 added
    private int mNumMediaUpload = 0;
    /**
     * Recreated in every onResume. The list scans and the thumbnail callbacks in the non-"MP2"
     * mode read it, so those scans must run after onResume assigns it.
     */
    private UploadMediaDBMP1 uploadMediaDBMP1;
    /**
     * Holds only the most recently started thumbnail task; each saveThumbnail call overwrites it.
     */
    private SaveLocalThumbnailAsyncTask mSaveLocalThumbnailAsyncTask;
    /**
     * Read from preferences in onResume and compared trimmed and case-insensitively with "MP2"
     * throughout. Only checkIfMediaIsEmpty also tests for "MP1" explicitly.
     */
    private String loginSelection;

    public CameraRollFragment() {
        // Required empty public constructor
    }

    /**
     * Created once, on first use, with both lists and the login selection current at that moment.
     * Later syncUI calls reattach the same instance, so the adapter keeps working against those
     * two list objects.
     */
    private MediaModelGridAdapter getMediaModelGridAdapter() {
        if (mMediaModelGridAdapter == null) {
            mMediaModelGridAdapter = new MediaModelGridAdapter(getContext(), loginSelection,
                    getMediaModelList(), getMediaModelListMP1(), this, true);
        }
        return mMediaModelGridAdapter;
    }


    /**
     * Created lazily so callers never see null. The same instance is kept for the fragment's
     * lifetime because the adapter holds it.
     */
    private ArrayList<MediaModel> getMediaModelList() {
        if (mMediaModelList == null) {
            mMediaModelList = new ArrayList<>();
        }
        return mMediaModelList;
    }


    // added for MP1
    private ArrayList<MediaDetailMP1> getMediaModelListMP1() {
        // Same lazy creation for the list the adapter receives as its second list.
        if (mMediaModelListMP1 == null) {
            mMediaModelListMP1 = new ArrayList<>();
        }
        return mMediaModelListMP1;
    }


    @Override
    public void onAttach(Context context) {
        // The multi-select flag is static, so it is cleared here; otherwise a new instance would
        // start in a mode left on by an earlier one.
        super.onAttach(context);
        mMultiSelectIsEnabled = false;
        try {
            // A host that does not implement the interface is only logged here. The field then
            // stays null.
            mBaseActivityCallback = (IDrawerActivityCallback)context;
        } catch (Exception e) {
            A35Log.e(TAG, "Parent Context does not implement IDrawerActivityCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        A35Log.v(TAG, "onCreateView()");

        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_camera_roll, container, false);
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        A35Log.v(TAG, "onCreateOptionsMenu()");

        // Item lookups must happen before checkForMoveMode below, because that can call
        // enableMultiSelectMode, which sets visibility on these fields.
        inflater.inflate(R.menu.menu_fragment_camera_roll, menu);

        mMenuItemMove = menu.findItem(R.id.menu_action_camera_roll_move);
        mMenuItemDelete = menu.findItem(R.id.menu_action_camera_roll_delete);
        mMenuUnselect = menu.findItem(R.id.menu_action_camera_roll_unselect);
        mMenuSelect = menu.findItem(R.id.menu_action_camera_roll_select);
        mMenuDone = menu.findItem(R.id.menu_action_camera_roll_done);
        mMenuOverflow = menu.findItem(R.id.menu_action_camera_roll_overflow);

        // Initial visibility follows the static multi-select flag: move and unselect appear only
        // in multi-select, select only outside it, and Done starts hidden.
        mMenuItemMove.setVisible(mMultiSelectIsEnabled);
        mMenuUnselect.setVisible(mMultiSelectIsEnabled);
        mMenuSelect.setVisible(!mMultiSelectIsEnabled);
        mMenuDone.setVisible(false);
        // Coming from a scan hides delete and enters multi-select straight away.
        // enableMultiSelectMode then replaces the item set with Done alone.
        if (mIsFromScan) {
            mMenuItemDelete.setVisible(false);
            checkForMoveMode();
        } else {
            mMenuItemDelete.setVisible(mMultiSelectIsEnabled);
        }

        // Runs last so that an empty list hides select and overflow, overriding the visibility set
        // above.
        checkIfMediaIsEmpty();
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        A35Log.v(TAG, "onOptionsItemSelected()");

        // Select and unselect only toggle the mode; the true argument also shows or hides the
        // toolbar up arrow.
        switch (item.getItemId()) {
            case R.id.menu_action_camera_roll_select:
                enableMultiSelectMode(true, true);
                break;
            case R.id.menu_action_camera_roll_unselect:
                enableMultiSelectMode(false, true);
                break;
            case R.id.menu_action_camera_roll_move:
                // Move and delete need at least one selected item. Returning true here consumes
                // the click without calling super.
                if (getNumberOfSelectedItems() == 0) {
                    Toast.makeText(getContext(), R.string.toast_no_media_selected, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // In "MP2" mode the album picker opens only if some album source exists, as
                // checkIfAlbumsExist decides. The other mode always opens it.
                if(loginSelection.trim().equalsIgnoreCase("MP2")) {
                    if (checkIfAlbumsExist()) {
                        startSelectAlbumForMoveActivity();
                    } else {
                        Toast.makeText(getContext(), R.string.toast_no_albums_exist, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    startSelectAlbumForMoveActivity();
                }
                break;
            case R.id.menu_action_camera_roll_delete:
                if (getNumberOfSelectedItems() == 0) {
                    Toast.makeText(getContext(), R.string.toast_no_media_selected, Toast.LENGTH_SHORT).show();
                    return true;
                }
                // "MP2" starts the prompting delete, where the true argument allows the
                // force-delete snackbar. The other mode deletes immediately.
                if (loginSelection.trim().equalsIgnoreCase("MP2")) {
                    deleteSelectedMedia(true, false);
                }else{

                    deleteSelectedMediaMP1();
                }
                break;

            // done and move and delete should be 'hidden' here until we enable a multi select, where they will be shown instead of the respective move/delete buttons.
            case R.id.menu_action_camera_roll_done:
                // Done only posts a snackbar event. The message is the current selected count
                // placed between two string resources; nothing is moved here.
                APBusProvider.post(new ShowSnackBarMessageEvent(getString(R.string.moving_close_paren) + " " + getNumberOfSelectedItems() + " " + getString(R.string.close_paren_media_items), Snackbar.LENGTH_LONG));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The action string is this class's fully qualified name. Any broadcast with that action
        // reloads the list for the active mode while the fragment is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvimex.mpi.elvimex.fragments.CameraRollFragment");
        getActivity().registerReceiver(updateUIDataBroadcastReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is registered only between
        // onStart and onStop.
        getActivity().unregisterReceiver(updateUIDataBroadcastReceiver);
    }

    @Override
    public void onResume() {
        A35Log.v(TAG, "onResume()");

        super.onResume();

        // The database helper and login selection are set before syncUI and the load calls because
        // the getters, adapter creation and list scans all read them.
        uploadMediaDBMP1 = new UploadMediaDBMP1(getActivity());
        loginSelection = APSharedPreference.getRememberLoginSelection(getActivity());
        // Clears the static flag so the full-screen viewers opened from this grid treat their
        // media as local.
        BaseViewFullScreenMediaActivity.isRemoteMedia = false;

        syncUI();

        if (loginSelection.trim().equalsIgnoreCase("MP2")) {
            // The reload happens on every resume, but loadMediaList and loadMediaListMP1 return
            // early while multi-select is on.
            loadMediaList();
        }else{
            loadMediaListMP1();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only a successful album pick that carries data. Any other result goes to super.
        if (resultCode == Activity.RESULT_OK && requestCode == Globals.REQUEST_CODES.SELECT_ALBUM && data != null) {
            // Clears the static flag that startSelectAlbumForMoveActivity set before launching the
            // picker.
            ViewAlbumPageViewerFragment.isSelectingAlbumForResult = false;

            //added for MP1 services integration
            String repairOrderNumber = data.getStringExtra("keyRepairOrderId");
            String vin = data.getStringExtra("keyVin");

            // "MP2" needs only the repair order id. The other mode needs both the id and the VIN
            // to request upload URLs. If a required extra is missing, the code falls through to
            // super.
            if(loginSelection.trim().equalsIgnoreCase("MP2")){
                if (repairOrderNumber != null) {
                    saveSelectedMediaForRepairOrder(repairOrderNumber, true, false, false);
                    return;
                }
            }else{
                if (repairOrderNumber != null && vin != null) {
                    getMediaUploadURLMP1(repairOrderNumber, vin);
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // region Camera Roll Grid Item Click Methods
    @Override
    public void mediaModelGrid_onItemClick(View view, int position, MediaModel clickedMediaModel, MediaDetailMP1 mediaModelMP1) {
        // In multi-select a tap flips the selected flag on the model of the active mode and
        // repaints only this cell's overlay through the passed view, with no adapter notification.
        // Outside multi-select it opens the full-screen viewer that matches the media type; the
        // audio viewer receives only the "MP2" model.
        View selectedOverlayView;
        boolean selected;
        if (mMultiSelectIsEnabled) {
            if(loginSelection.trim().equalsIgnoreCase("MP2")) {
                selected = !clickedMediaModel.getIsSelected();
                clickedMediaModel.setIsSelected(selected);

            }else{

                selected = !mediaModelMP1.isSelected();
                mediaModelMP1.setSelected(selected);

            }

            selectedOverlayView = view.findViewById(R.id.imgCellSelected);
            // The overlay drawable follows the new flag: selected shows the on icon, otherwise the
            // off icon.
            selectedOverlayView.setBackgroundResource(selected ? R.drawable.ic_ap_selected_on : R.drawable.ic_ap_selected_off);
        } else {
            int mediaTypeId ;
            if(loginSelection.trim().equalsIgnoreCase("MP2")){
                mediaTypeId = clickedMediaModel.getMediaTypeId();
            }else{
                mediaTypeId = mediaModelMP1.getMediaTypeId();
            }
            switch (mediaTypeId) {
                case HTTPHelper.MEDIA_TYPE.IMAGE:
                    startFullScreenImageActivity(clickedMediaModel, mediaModelMP1);
                    break;
                case HTTPHelper.MEDIA_TYPE.VIDEO:
                    startFullScreenVideoActivity(clickedMediaModel, mediaModelMP1);
                    break;
                case HTTPHelper.MEDIA_TYPE.AUDIO:
                    startFullScreenAudioActivity(clickedMediaModel);
                    break;
                default:
                    Log.e(TAG, "media type does not match any of the defined type");
                    break;
            }
        }
    }

    @Override
    public void mediaModelGrid_onItemLongClick(View view, int position, MediaModel clickedMediaModel, MediaDetailMP1 mediaModelMP1) {
        // A long press acts only when multi-select is off. It selects the pressed item first, and
        // enableMultiSelectMode(true, ...) clears no flags, so the range redraw shows this item
        // already marked. Example: long-pressing an unselected cell sets selected to true, turns
        // the mode on, and every cell rebinds with that one marked.
        boolean selected;
        if(loginSelection.trim().equalsIgnoreCase("MP2")) {
            if (!mMultiSelectIsEnabled) {
                selected = !clickedMediaModel.getIsSelected();
                clickedMediaModel.setIsSelected(selected);
                enableMultiSelectMode(true, true);
            }
        }else{
            if (!mMultiSelectIsEnabled) {
                selected = !mediaModelMP1.isSelected();
                mediaModelMP1.setSelected(selected);
                enableMultiSelectMode(true, true);
            }
        }
    }
    // endregion

    // region Camera Roll Grid Methods

    private void setMediaModelGridSelectionVisible (boolean visible) {
        // Rebinds every cell of the active list, so overlays update after the adapter's
        // multi-select flag has changed. The size comes from whichever list the login selection
        // picks.
        if(loginSelection.trim().equalsIgnoreCase("MP2")) {
            getMediaModelGridAdapter().notifyItemRangeChanged(0, getMediaModelList().size());
        }else{
            getMediaModelGridAdapter().notifyItemRangeChanged(0, getMediaModelListMP1().size());
        }
    }

    /**
     * Passes the model through static fields on the viewer activity rather than intent extras. In
     * the non-"MP2" mode it also clears the static repair order and VIN, so values left by earlier
     * launches are not carried over.
     */
    private void startFullScreenImageActivity(MediaModel selectedModel, MediaDetailMP1 modelMP1) {
        A35Log.v(TAG, "startFullScreenImageActivity()");
        if(loginSelection.trim().equalsIgnoreCase("MP2")) {
            ViewFullScreenImageActivity.selectedMediaModel = selectedModel;
        }else{
            ViewFullScreenImageActivity.selectedMediaDetailsMP1 = modelMP1;
            ViewFullScreenImageActivity.repairOrderIdMP1 = null;
            ViewFullScreenImageActivity.vinNumberMP1 = null;
        }
        Intent intent = new Intent(getActivity(), ViewFullScreenImageActivity.class);
        startActivity(intent);
    }

    /**
     * Same static hand-off as the image viewer, for video.
     */
    private void startFullScreenVideoActivity(MediaModel selectedModel, MediaDetailMP1 modelMP1) {
        A35Log.v(TAG, "startFullScreenVideoActivity()");
        if(loginSelection.trim().equalsIgnoreCase("MP2")) {
            ViewFullScreenVideoActivity.selectedMediaModel = selectedModel;
        }else{
            ViewFullScreenVideoActivity.selectedMediaDetailsMP1 = modelMP1;
            ViewFullScreenVideoActivity.repairOrderIdMP1 = null;
            ViewFullScreenVideoActivity.vinNumberMP1 = null;
        }
        Intent intent = new Intent(getActivity(), ViewFullScreenVideoActivity.class);
        startActivity(intent);
    }

    /**
     * The audio viewer takes only the "MP2" model. Audio files are scanned only in that mode.
     */
    private void startFullScreenAudioActivity(MediaModel selectedModel) {
        A35Log.v(TAG, "startFullScreenAudioActivity()");
        ViewFullScreenAudioActivity.selectedMediaModel = selectedModel;
        Intent intent = new Intent(getActivity(), ViewFullScreenAudioActivity.class);
        startActivity(intent);
    }
    // endregion

    // region IParentFragmentHandleOnBackPressed Methods
    @Override
    public boolean onBackPressed() {
        // Back leaves multi-select, hiding the up arrow, and returns true to consume the press.
        // Outside multi-select it returns false so the host handles back.
        A35Log.v(TAG, "onBackPressedHandled");
        if (mMultiSelectIsEnabled) {
            enableMultiSelectMode(false, true);
            return true;
        } else
            return false;
    }
    // endregion

    // region Parent Interface Methods
    @Override
    public boolean onUpArrowSelected (boolean autoSelectedUp) {
        // Like back, but passes false for shouldSwap, so the toolbar up arrow is left as it is.
        A35Log.v(TAG, "onUpArrowSelected");
        if (mMultiSelectIsEnabled) {
            enableMultiSelectMode(false, false);
            return true;
        } else
            return false;
    }

    @Override
    public String getTitle () {
        // The title text comes from the resource id returned by getTitleResourceId.
        return getString(getTitleResourceId());
    }
// endregion

    // sets up the grid of media items
    public void syncUI() {
        A35Log.v(TAG, "syncUI()");

        // The RecyclerView is found through the activity rather than the fragment's own view, so
        // this must run after the fragment layout is attached to the activity.
        mAppCompatActivity = getActivity();

        rvCameraRoll = (RecyclerView)mAppCompatActivity.findViewById(R.id.rvCameraRoll);

         // let the grid layout know to have 4 columns but
         // this layout manager also handles when insertions or removals occur
        rvCameraRoll.setLayoutManager(new NpaGridLayoutManager(getActivity(), GRID_SPAN));

        // syncUI runs on every resume. This check stops a new spacing decoration from being
        // stacked on each pass, while the layout manager is replaced each time.
        if (rvCameraRoll.getItemDecorationCount() == 0)
            rvCameraRoll.addItemDecoration(new GridSpacingItemDecoration(GRID_SPAN, 1, false));
        // Reattaches the single lazily created adapter, so its lists and flags survive resumes.
        rvCameraRoll.setAdapter(getMediaModelGridAdapter());
    }

    // region Private Methods (Media)
    private void loadMediaList() {
        A35Log.v(TAG, "loadMediaList()");

        // Skipped while selecting, because a rescan builds new model objects and the selection
        // flags on the current ones would be replaced.
        if (mMultiSelectIsEnabled)
            return;

        // Cleared in place rather than replaced, because the adapter holds this same list
        // instance.
        getMediaModelList().clear();

        // get all media models
        MediaModel[] imageMediaModels = getAllLocalAppImageFiles();
        MediaModel[] videoMediaModels = getAllLocalAppVideoFiles();
        MediaModel[] audioMediaModels = getAllLocalAppAudioFiles();
        // Images, then videos, then audio go into one array. A missing directory gives null, which
        // the concat treats as empty.
        MediaModel[] totalMedia = concatMediaModels(imageMediaModels, videoMediaModels, audioMediaModels);

        // Sorts ascending by file modification time, so the oldest file comes first. Example:
        // times 2000 and 1000 sort to 1000, 2000.
        Arrays.sort(totalMedia, new Comparator<MediaModel>() {
            public int compare(MediaModel media1, MediaModel media2) {
                return Long.compare(media1.getDateLocalFileCreated(), media2.getDateLocalFileCreated());
            }
        });

        // add to existing list
        getMediaModelList().addAll(Arrays.asList(totalMedia));

        // Hands the adapter the same refreshed list, then updates the menu for an empty result.
        getMediaModelGridAdapter().swapList(getMediaModelList());
        checkIfMediaIsEmpty();
    }

// addded for MP1

    private void loadMediaListMP1() {
        A35Log.v(TAG, "loadMediaListMP1()");

        // Same guard as the "MP2" load: a rescan during selection would replace the flagged
        // objects.
        if (mMultiSelectIsEnabled)
            return;

        // Cleared in place because the adapter holds this instance. Only images and videos are
        // scanned in this mode.
        getMediaModelListMP1().clear();

        // get all media models
        MediaDetailMP1[] imageMediaModelMP1s = getAllLocalAppImageFilesMP1();
        MediaDetailMP1[] videoMediaModelMP1s = getAllLocalAppVideoFilesMP1();
        MediaDetailMP1[] totalMedia = concatMediaModelsMP1(imageMediaModelMP1s, videoMediaModelMP1s);

        // Oldest modification time first, as in the "MP2" load.
        Arrays.sort(totalMedia, new Comparator<MediaDetailMP1>() {
            public int compare(MediaDetailMP1 media1, MediaDetailMP1 media2) {
                return Long.compare(media1.getDateLocalFileCreated(), media2.getDateLocalFileCreated());
            }
        });

        // add to existing list
        getMediaModelListMP1().addAll(Arrays.asList(totalMedia));
        getMediaModelGridAdapter().swapList(getMediaModelList());
        checkIfMediaIsEmpty();
    }

    /**
     * Linear scan of the upload list by absolute path; entries with a null path are skipped. On a
     * match it copies the database row id and repair order id onto the scanned model, which
     * deleteMediaModel and the forced move later use to remove that row.
     */
    private boolean isMediaSyncing(MediaModel mediaModel, ArrayList<MediaModel> mediaSyncingList) {
        // if it's in the media syncing model list, set it to synced for proper rendering
        for (MediaModel model : mediaSyncingList) {
            if (model.getAbsoluteLocalPath() != null && model.getAbsoluteLocalPath().equals(mediaModel.getAbsoluteLocalPath())) {
                mediaModel.setLocalDatabaseId(model.getLocalDatabaseId());
                mediaModel.setRepairOrderId(model.getRepairOrderId());
                return true;
            }
        }
        return false;
    }

    /**
     * Matches when a non-empty stored path, trimmed and compared case-insensitively, equals the
     * file's absolute path. Unlike the "MP2" check, it copies no fields onto the model.
     */
    private boolean isMediaSyncingMP1(String localFileCreated, ArrayList<UploadMediaDBModel> mediaModelsSyncingList) {
        // if it's in the media syncing model list, it is syncing
        for (UploadMediaDBModel model : mediaModelsSyncingList) {
            if (model.getMediaLocalPath() != null && !model.getMediaLocalPath().isEmpty() && model.getMediaLocalPath().trim().equalsIgnoreCase(localFileCreated)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the app-specific "AUDIO" directory. If the directory does not exist yet it is created
     * and null is returned, which concatMediaModels turns into an empty array.
     */
    private MediaModel[] getAllLocalAppAudioFiles() {
        // variables
        File appStorageAudioDirectory;
        File[] localAppAudios;
        MediaModel[] mediaModels = null;

        // get all audios that are syncing
        ArrayList<MediaModel> mediaSyncing = MediaDataContext.getAllAudiosForUpload(getActivity());

        // go get the directory for audios based on the app-specific storage
        appStorageAudioDirectory = new File(getActivity().getExternalFilesDir("AUDIO").getAbsolutePath());
        if (!appStorageAudioDirectory.exists()) {   // if the directory was not created yet, create it
            appStorageAudioDirectory.mkdir();
        } else {    // if the directory does exist
            // The array is sized to all directory entries. Each file is classified by MediaHelper,
            // and only files typed as audio become models.
            localAppAudios = appStorageAudioDirectory.listFiles();
            mediaModels = new MediaModel[localAppAudios.length];

            // house all these audio files into a list of 'MediaModel'
            for (int i = 0; i < localAppAudios.length; i++) {
                // check if this file is an audio
                File localAudioFile = localAppAudios[i];
                int mediaTypeId = MediaHelper.getMediaTypeForFile(localAudioFile);
                if (mediaTypeId == HTTPHelper.MEDIA_TYPE.AUDIO) {
                    MediaModel audioModel = new MediaModel();
                    audioModel.setMediaTypeId(mediaTypeId);
                    // Marks the URL as a local file path; the media URL below is set to the same
                    // absolute path.
                    audioModel.setUrlIsFilePath(true);
                    audioModel.setAbsoluteLocalPath(localAudioFile.getAbsolutePath());
                    audioModel.setMediaUrl(localAudioFile.getAbsolutePath()); // local app Uri is the same as media model URL in this case
                    // Sets syncing and, through isMediaSyncing, copies the database id and repair
                    // order id when an upload row with this path exists.
                    audioModel.setIsSyncing(isMediaSyncing(audioModel, mediaSyncing)); // if the database has an item with this absolute path, this audio is syncing
                    audioModel.setIsNewMedia(true);
                    // Uses the file's last modification time as the creation date; the sort in
                    // loadMediaList orders by this value.
                    audioModel.setDateLocalFileCreated(localAudioFile.lastModified());
                    // Every scanned file gets id -1 and the new-media flag; insertMediaIntoLocalDB
                    // later passes that flag to the insert.
                    audioModel.setId(-1);
                    mediaModels[i] = audioModel;
                }
            }
        }
        return mediaModels;
    }

    /**
     * Same scan for the "IMAGE" directory, but matches are packed from the front using a separate
     * counter.
     */
    private MediaModel[] getAllLocalAppImageFiles() {
        // variables
        File appStorageImageDirectory;
        File[] localAppImages;
        MediaModel[] mediaModels = null;

        // get all images that are syncing
        ArrayList<MediaModel> mediaSyncing = MediaDataContext.getAllImagesForUpload(getActivity());

        // go get the directory for images based on the app-specific storage
        appStorageImageDirectory = new File(getActivity().getExternalFilesDir("IMAGE").getAbsolutePath());
        if (!appStorageImageDirectory.exists()) {   // if the directory was not created yet, create it
            appStorageImageDirectory.mkdir();
        } else {    // if the directory does exist
            localAppImages = appStorageImageDirectory.listFiles();
            mediaModels = new MediaModel[localAppImages.length];
            // count tracks only files typed as images, so positions stay contiguous even when
            // other files are skipped.
            int count = 0;

            // house all these image files into a list of 'MediaModel'
            for (int i = 0; i < localAppImages.length; i++) {
                // check if this file is an image
                File localImageFile = localAppImages[i];
                int mediaTypeId = MediaHelper.getMediaTypeForFile(localImageFile);
                if (mediaTypeId == HTTPHelper.MEDIA_TYPE.IMAGE) {
                    MediaModel imageModel = new MediaModel();
                    imageModel.setMediaTypeId(mediaTypeId);
                    imageModel.setUrlIsFilePath(true);
                    imageModel.setAbsoluteLocalPath(localImageFile.getAbsolutePath());
                    imageModel.setMediaUrl(localImageFile.getAbsolutePath()); // local app Uri is the same as media model URL in this case
                    imageModel.setIsSyncing(isMediaSyncing(imageModel, mediaSyncing)); // if the database has an item with this absolute path, this image is syncing
                    imageModel.setIsNewMedia(true);
                    imageModel.setDateLocalFileCreated(localImageFile.lastModified());
                    imageModel.setId(-1);
                    mediaModels[count++] = imageModel;
                }
            }
            // Trims the array to the matches. Example: five files of which three are images gives
            // count 3 and an array of length 3.
            mediaModels = Arrays.copyOf(mediaModels, count);
        }
        return mediaModels;
    }

    // added for MP1
    private MediaDetailMP1[] getAllLocalAppImageFilesMP1() {

        // variables
        File appStorageImageDirectory;
        // Builds image models for the other mode from the same "IMAGE" directory. The syncing
        // state comes from upload rows queried with format "jpg", the same format getMediaFormat
        // writes for images when saveThumbnail inserts a row.
        File[] localAppImages;
        MediaDetailMP1[] mediaModels = null;

        // get all images that are syncing
        ArrayList<UploadMediaDBModel> uploadMediaDBModels = uploadMediaDBMP1.getUploadTableDataToDisplaySync("jpg");

        // go get the directory for images based on the app-specific storage
        appStorageImageDirectory = new File(getActivity().getExternalFilesDir("IMAGE").getAbsolutePath());
        // A missing directory is created and null is returned, which concatMediaModelsMP1 treats
        // as empty.
        if (!appStorageImageDirectory.exists()) {   // if the directory was not created yet, create it
            appStorageImageDirectory.mkdir();
        } else {    // if the directory does exist
            localAppImages = appStorageImageDirectory.listFiles();
            mediaModels = new MediaDetailMP1[localAppImages.length];

            // house all these image files into a list of 'MediaDetailMP1'
            for (int i = 0; i < localAppImages.length; i++) {
                // check if this file is an image
                File localImageFile = localAppImages[i];
                int mediaTypeId = MediaHelper.getMediaTypeForFile(localImageFile);
                if (mediaTypeId == HTTPHelper.MEDIA_TYPE.IMAGE) {
                    MediaDetailMP1 imageModel = new MediaDetailMP1();
                    imageModel.setMediaTypeId(mediaTypeId);
                    imageModel.setAbsoluteLocalPath(localImageFile.getAbsolutePath());
                    // The thumbnail URL is set to the file itself so the grid can show the local
                    // file.
                    imageModel.setMediaSASThumbnailUrl(localImageFile.getAbsolutePath()); // local app Uri is the same as media model URL in this case
                    imageModel.setNewMedia(true);
                    // Detail id -1 and the new-media flag are applied to every scanned local file.
                    imageModel.setMediaDetailId(-1);
                    imageModel.setDateLocalFileCreated(localImageFile.lastModified());
                    // Syncing means a row with this path exists in the upload table.
                    imageModel.setSyncing(isMediaSyncingMP1(localImageFile.getAbsolutePath(), uploadMediaDBModels));
                    mediaModels[i] = imageModel;
                }
            }
        }
        return mediaModels;
    }


    /**
     * Same scan for the "VIDEO" directory, using the video rows queued for upload to set the
     * syncing state and copy ids.
     */
    private MediaModel[] getAllLocalAppVideoFiles() {
        // variables
        File appStorageVideoDirectory;
        File[] localAppVideos;
        MediaModel[] mediaModels = null;

        // get all videos that are syncing
        ArrayList<MediaModel> mediaSyncing = MediaDataContext.getAllVideosForUpload(getActivity());

        // go get the directory for videos based on the app-specific storage
        appStorageVideoDirectory = new File(getActivity().getExternalFilesDir("VIDEO").getAbsolutePath());
        // A missing directory is created and null is returned; an existing one is listed and each
        // video file becomes a model.
        if (!appStorageVideoDirectory.exists()) {   // if the directory was not created yet, create it
            appStorageVideoDirectory.mkdir();
        } else {    // if the directory does exist
            localAppVideos = appStorageVideoDirectory.listFiles();
            mediaModels = new MediaModel[localAppVideos.length];

            // house all these video files into a list of 'MediaModel'
            for (int i = 0; i < localAppVideos.length; i++) {
                // check if this file is a video
                File localVideoFile = localAppVideos[i];
                int mediaTypeId = MediaHelper.getMediaTypeForFile(localVideoFile);
                if (mediaTypeId == HTTPHelper.MEDIA_TYPE.VIDEO) {
                    MediaModel videoModel = new MediaModel();
                    videoModel.setMediaTypeId(mediaTypeId);
                    videoModel.setUrlIsFilePath(true);
                    videoModel.setAbsoluteLocalPath(localVideoFile.getAbsolutePath());
                    videoModel.setMediaUrl(localVideoFile.getAbsolutePath()); // local app Uri is the same as media model URL in this case
                    // As for audio and images, a matching upload row marks the model syncing and
                    // copies its database id and repair order id.
                    videoModel.setIsSyncing(isMediaSyncing(videoModel, mediaSyncing)); // if the database has an item with this absolute path, this video is syncing
                    videoModel.setIsNewMedia(true);
                    videoModel.setDateLocalFileCreated(localVideoFile.lastModified());
                    videoModel.setId(-1);
                    mediaModels[i] = videoModel;
                }
            }
        }
        return mediaModels;
    }

    /**
     * Video scan for the other mode. The upload rows are queried with format "mp4", matching what
     * getMediaFormat writes for videos.
     */
    private MediaDetailMP1[] getAllLocalAppVideoFilesMP1() {
        // variables
        File appStorageVideoDirectory;
        File[] localAppVideos;
        MediaDetailMP1[] mediaModels = null;

        // get all videos that are syncing
        ArrayList<UploadMediaDBModel> mediaSyncing = uploadMediaDBMP1.getUploadTableDataToDisplaySync("mp4");

        // go get the directory for videos based on the app-specific storage
        appStorageVideoDirectory = new File(getActivity().getExternalFilesDir("VIDEO").getAbsolutePath());
        // Creates the directory when absent and returns null; otherwise every file typed as video
        // becomes a model.
        if (!appStorageVideoDirectory.exists()) {   // if the directory was not created yet, create it
            appStorageVideoDirectory.mkdir();
        } else {    // if the directory does exist
            localAppVideos = appStorageVideoDirectory.listFiles();
            mediaModels = new MediaDetailMP1[localAppVideos.length];

            // house all these video files into a list of 'MediaDetailMP1'
            for (int i = 0; i < localAppVideos.length; i++) {
                // check if this file is a video
                File localVideoFile = localAppVideos[i];
                int mediaTypeId = MediaHelper.getMediaTypeForFile(localVideoFile);
                if (mediaTypeId == HTTPHelper.MEDIA_TYPE.VIDEO) {
                    MediaDetailMP1 videoModel = new MediaDetailMP1();
                    videoModel.setMediaTypeId(mediaTypeId);
                    videoModel.setAbsoluteLocalPath(localVideoFile.getAbsolutePath());
                    videoModel.setMediaSASThumbnailUrl(localVideoFile.getAbsolutePath()); // local app Uri is the same as media model URL in this case
                    videoModel.setNewMedia(true);
                    videoModel.setMediaDetailId(-1);
                    videoModel.setDateLocalFileCreated(localVideoFile.lastModified());
                    // Syncing is decided by the same path match against the upload table as for
                    // images.
                    videoModel.setSyncing(isMediaSyncingMP1(localVideoFile.getAbsolutePath(), mediaSyncing));
                    mediaModels[i] = videoModel;
                }
            }
        }
        return mediaModels;

    }

    /**
     * Joins three arrays in argument order, treating null as empty. Example: sizes 2, 1 and 0 give
     * a length-3 array with the second array's element at index 2.
     */
    public MediaModel[] concatMediaModels (MediaModel[] first, MediaModel[] second, MediaModel[] third) {
        if (first == null)
            first = new MediaModel[0];
        if (second == null)
            second = new MediaModel[0];
        if (third == null)
            third = new MediaModel[0];
        int firstSize = first.length;
        int secondSize = second.length;
        int thirdSize = third.length;
        int totalSize = firstSize + secondSize + thirdSize;

        MediaModel[] concatedMediaModels = new MediaModel[totalSize];

        System.arraycopy(first, 0, concatedMediaModels, 0, firstSize);
        System.arraycopy(second, 0, concatedMediaModels, firstSize, secondSize);
        System.arraycopy(third, 0, concatedMediaModels, firstSize + secondSize, thirdSize);
        return concatedMediaModels;
    }


    // added for MP1
    public MediaDetailMP1[] concatMediaModelsMP1 (MediaDetailMP1[] first, MediaDetailMP1[] second) {

        // Same null-as-empty join for the two arrays of the other mode, with the first array's
        // elements placed first.
        if (first == null)
            first = new MediaDetailMP1[0];
        if (second == null)
            second = new MediaDetailMP1[0];
        int firstSize = first.length;
        int secondSize = second.length;
        int totalSize = firstSize + secondSize;

        MediaDetailMP1[] concatedMediaModels = new MediaDetailMP1[totalSize];

        System.arraycopy(first, 0, concatedMediaModels, 0, firstSize);
        System.arraycopy(second, 0, concatedMediaModels, firstSize, secondSize);
        return concatedMediaModels;
    }

    /**
     * Three modes. Called with (true, false), the first selected item that is syncing shows a
     * force-delete snackbar and returns before anything is deleted. The action re-runs with
     * (false, true), deleting every selected item; a dismissal re-runs with (false, false),
     * deleting only the items that are not syncing. Because that return comes before
     * enableMultiSelectMode, the selection survives until the re-run.
     */
    private void deleteSelectedMedia(boolean ableToForceDelete, final boolean forceDeletingEvenIfSyncing) {
        // collect the selected media that may be deleted
        ArrayList<MediaModel> deletedModels = new ArrayList<>();
        // Selected items that are not syncing are always collected. Syncing ones are collected
        // only when forced, or skipped with a log line when no prompt is allowed.
        for (MediaModel model : getMediaModelList())
            if (model.getIsSelected()) {
                if (model.getIsSyncing()) {
                    if (forceDeletingEvenIfSyncing) {
                        deletedModels.add(model);
                    }
                    else if (ableToForceDelete) {
                        String message = getString(R.string.snackbar_message_media_unsynced_with_prev_delete_force_anyways);
                        String actionMessage = getString(R.string.snackbar_action_force_delete);
                        int actionTextColor = ContextCompat.getColor(getContext(), R.color.colorAccent);

                        // The snackbar stays for 5000 ms. Both callbacks pass false for
                        // ableToForceDelete, so the re-run can never prompt again.
                        SnackBarMaker.show(getActivity().findViewById(android.R.id.content), message, actionMessage, actionTextColor, 5000, new ISnackBarMakerListener() {
                            @Override
                            public void onClick() {
                                deleteSelectedMedia(false, true);
                                return;
                            }

                            @Override
                            public void onDismiss() {
                                deleteSelectedMedia(false, false);
                                return;
                            }
                        });
                        return;
                    }
                    else {
                            A35Log.v(TAG, "Skipping delete of unsynced Media File");
                    }
                } else {
                    deletedModels.add(model);
                }
            }

        // Deletion starts only after the whole list has been scanned, so a prompt returning
        // mid-scan deletes nothing.
        for (MediaModel model : deletedModels) {
            deleteMediaModel(model);
        }

        // Leaving the mode clears all selection flags, and checkIfMediaIsEmpty updates the menu
        // for the now shorter list.
        enableMultiSelectMode(false, true);
        checkIfMediaIsEmpty();
    }

    /**
     * A syncing item first has its database row removed. Only if at least one row was deleted does
     * the file deletion start; otherwise a snackbar offers to retry with the same model. Items
     * that are not syncing go straight to file deletion.
     */
    private void deleteMediaModel(final MediaModel model) {
        boolean syncingRowsDeleted = true;
        if (model.getIsSyncing()) {
            int rowsAffected = MediaDataContext.deleteMediaById(getActivity(), model.getMediaTypeId(), model.getLocalDatabaseId());
            syncingRowsDeleted = rowsAffected > 0;

            // if this is media was in a repairOrder and there is now no more media, delete the album
            String repairOrderId = model.getRepairOrderId();
            // Queried after the row removal, so the count excludes this media. An empty result
            // removes the album for that repair order.
            ArrayList<MediaModel> allMediaForRepairOrderId = MediaDataContext.getAllMediaForRepairOrderId(getContext(), repairOrderId);
            if (allMediaForRepairOrderId.size() == 0) {
                AlbumDataContext.deleteAlbumByRepairOrderId(getContext(), repairOrderId);
            }
        }

        if (syncingRowsDeleted) {
            // File removal runs in a background task. onPostExecute removes the returned model
            // from the shared list, and a null result leaves the grid unchanged.
            new DeleteLocalMediaAsyncTask(getActivity(), model) {
                @Override
                protected void onPostExecute(final MediaModel deletedModel) {
                    if (deletedModel != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enableMultiSelectMode(false, true);
                                // The index is taken before removal so notifyItemRemoved names the
                                // right cell. If the model is not found, remove returns false and
                                // the whole grid is refreshed instead.
                                int index = getMediaModelList().indexOf(deletedModel);
                                if (getMediaModelList().remove(deletedModel)) {
                                    getMediaModelGridAdapter().notifyItemRemoved(index);
                                    checkIfMediaIsEmpty();
                                }
                                else {
                                    getMediaModelGridAdapter().notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }.execute();
        } else {
            String message = getString(R.string.snackbar_message_media_failed_to_delete) + " " + model.getAbsoluteLocalPath();
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
            String actionMessage = getString(R.string.snackbar_action_try_again);
            snackbar.setAction(actionMessage, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteMediaModel(model);
                }
            });
            snackbar.show();
        }
    }

    //added for MP1
    private void deleteSelectedMediaMP1() {
        // Deletes every selected item without a confirmation prompt. For a syncing item it looks
        // up the upload row by trimmed path, starts deleting its thumbnail file in the background,
        // and removes the upload row synchronously before starting the media file delete.
        ArrayList<MediaDetailMP1> mediaList = new ArrayList<>();
        for (MediaDetailMP1 model : getMediaModelListMP1())
            if (model.isSelected()) {
                mediaList.add(model);
            }
        for (MediaDetailMP1 model : mediaList) {
            if(model.isSyncing()){
                UploadMediaDBModel uploadMediaDBModel = uploadMediaDBMP1.getUploadTableRowData(model.getAbsoluteLocalPath().trim());
                if(uploadMediaDBModel != null) {
                    new DeleteLocalThumbnailAsyncTaskMP1(getActivity(), uploadMediaDBModel.getThumbnailLocalPath()) {
                        @Override
                        protected void onPostExecute(final Boolean result) {
                            super.onPostExecute(result);
                        }
                    }.execute();
                }
                uploadMediaDBMP1.deleteSyncMediaData(model.getAbsoluteLocalPath().trim());
            }

            // Each item gets its own background delete. Its onPostExecute removes that model from
            // the list on the UI thread and notifies the single removed cell, or refreshes the
            // whole grid if the model is not found.
            new DeleteLocalMediaAsyncTaskMP1(getActivity(),model) {
                @Override
                protected void onPostExecute(final MediaDetailMP1 model) {
                    if (model != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enableMultiSelectMode(false, true);
                                int index = getMediaModelListMP1().indexOf(model);
                                if (getMediaModelListMP1().remove(model)) {
                                    getMediaModelGridAdapter().notifyItemRemoved(index);
                                    checkIfMediaIsEmpty();
                                }
                                else {
                                    getMediaModelGridAdapter().notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }.execute();
        }
        // Runs as soon as the tasks are started, before they finish, so the selection is cleared
        // at once while the list shrinks later in the callbacks.
        enableMultiSelectMode(false, true);
        checkIfMediaIsEmpty();
    }

    /**
     * Writes the static flag and the adapter's flag together. shouldSwap decides whether the
     * toolbar up arrow changes. Disabling clears every selected flag in the active list; enabling
     * leaves flags as they are.
     */
    public void enableMultiSelectMode(boolean isEnabled, boolean shouldSwap) {
        A35Log.v(TAG, "enableMultiSelectMode");

        mMultiSelectIsEnabled = isEnabled;
        getMediaModelGridAdapter().mMultiSelectIsEnabled = isEnabled;
        if (isEnabled) {
            if (shouldSwap)
                mBaseActivityCallback.setShowUpArrowInToolbar(true);
        } else {
            if (shouldSwap) {
                mBaseActivityCallback.setShowUpArrowInToolbar(false);
            }
            if(loginSelection.trim().equalsIgnoreCase("MP2")) {
                for (MediaModel model : mMediaModelList)
                    model.setIsSelected(false);
            }else{
                for (MediaDetailMP1 model : mMediaModelListMP1)
                    model.setSelected(false);
            }
        }
        // Redraws all cells after the flags change, so the adapter reflects both the new mode and
        // any cleared selections.
        setMediaModelGridSelectionVisible(isEnabled);
        // Normal mode toggles delete, move, unselect and select with the flag. The scan mode hides
        // everything except Done, whatever the flag.
        if (!mIsFromScan) {
            mMenuItemDelete.setVisible(mMultiSelectIsEnabled);
            mMenuItemMove.setVisible(mMultiSelectIsEnabled);
            mMenuUnselect.setVisible(mMultiSelectIsEnabled);
            mMenuSelect.setVisible(!mMultiSelectIsEnabled);
        } else {
            mMenuOverflow.setVisible(false);
            mMenuItemMove.setVisible(false);
            mMenuUnselect.setVisible(false);
            mMenuSelect.setVisible(false);
            mMenuItemDelete.setVisible(false);
            mMenuDone.setVisible(true);
        }
    }

    /**
     * Enters multi-select only when opened from a scan; onCreateOptionsMenu calls it after the
     * menu items are looked up.
     */
    private void checkForMoveMode() {
        if (mIsFromScan) {
            enableMultiSelectMode(true, true);
        }
    }

    /**
     * For each selected model it records the old repair order id, only if none is stored yet, then
     * sets the new id. A model that is not syncing is inserted into the local database. A syncing
     * model is deleted and reinserted when forcing, triggers a prompt and an immediate return when
     * askToForce is set, or is skipped otherwise.
     */
    private void saveSelectedMediaForRepairOrder(String repairOrderNumber, boolean askToForce, boolean isForcingMovingUnSyncedMedia, boolean shouldSetThumbnail) {
        A35Log.v(TAG, "startUploading()");

        A35Log.v(TAG, "startUpdating Local DB process for selected Move()");

        String newThumbnailPath = null;
        boolean someMediaMoved = false;
        // go through the list of the mediaModels with this repairOrderNumber and do a move
        for (int i = 0; i < mMediaModelList.size(); i++) {
            if (mMediaModelList.get(i).getIsSelected()) {
                //Check if media oldRepair order id is set or not
                if(mMediaModelList.get(i).getOldRepairOrderId() == null){
                    mMediaModelList.get(i).setOldRepairOrderId(mMediaModelList.get(i).getRepairOrderId());
                }
                //Update Media new RepairOrderId
                mMediaModelList.get(i).setRepairOrderId(repairOrderNumber);
                if (mMediaModelList.get(i).getIsSyncing()) {

                    if (isForcingMovingUnSyncedMedia) {
                        // Forced path: the old row is removed before the new one is inserted, so
                        // the media appears under only one repair order. A failure at either step
                        // posts a snackbar event and continues with the next item.
                        if (deleteMediaFromLocalDB(mMediaModelList.get(i))) {

                            A35Log.v(TAG, "MediaId: " + String.valueOf(mMediaModelList.get(i).getId()) + " has been deleted so inserting new record for it with new RepairOrderId: " + repairOrderNumber);
                            if (insertMediaIntoLocalDB(mMediaModelList.get(i))) {
                                // Remembers the last moved image's path as the new album
                                // thumbnail, but only when the caller asked for a thumbnail.
                                if ( shouldSetThumbnail && (mMediaModelList.get(i).getMediaTypeId() == HTTPHelper.MEDIA_TYPE.IMAGE) ) {
                                    newThumbnailPath = mMediaModelList.get(i).getAbsoluteLocalPath();
                                }
                                someMediaMoved = true;
                                String oldRepairOrderId = mMediaModelList.get(i).getOldRepairOrderId();
                                // The old album's thumbnail is recomputed and the album removed if
                                // nothing is left. shouldSetThumbnail becomes true here, so the
                                // target album record is written at the end.
                                BaseRepairOrderModel oldRepairOrderModel = AlbumDataContext.getRepairModelByRepairOrderId(getContext(), mMediaModelList.get(i).getOldRepairOrderId());
                                if (oldRepairOrderModel != null) {
                                    updateOfflineAlbumThumbnail(oldRepairOrderModel, null, mMediaModelList.get(i));
                                    shouldSetThumbnail = true;
                                }
                                deleteAlbumIfNoMedia(oldRepairOrderId);
                            }
                            else {
                                APBusProvider.post(new ShowSnackBarMessageEvent(getString(R.string.snackbar_message_failed_to_insert_new_record_into_local_database_media),
                                        Snackbar.LENGTH_LONG));
                            }
                        }
                        else {
                            APBusProvider.post(new ShowSnackBarMessageEvent(getString(R.string.snackbar_message_failed_to_delete_local_media),
                                    Snackbar.LENGTH_LONG));
                        }
                    } else if (askToForce) {
                        A35Log.v(TAG, "Found Media in request to move, that is already stored to be synced to another album, request from user to force");
                        // Prompts and returns straight away. The prompt re-runs this method with
                        // askToForce false, so the user is asked at most once per move.
                        getUserChoiceForForcingMoveOfUnSyncedMedia(repairOrderNumber, shouldSetThumbnail);
                        return;
                    } else
                        A35Log.v(TAG, "Skipping move of unsynced Media File: " + String.valueOf(mMediaModelList.get(i).getId()));
                } else {
                    // Media that is not syncing is inserted; success marks the model syncing with
                    // its new row id and counts as moved.
                    if (insertMediaIntoLocalDB(mMediaModelList.get(i)))
                        someMediaMoved = true;
                    if ( shouldSetThumbnail && (mMediaModelList.get(i).getMediaTypeId() == HTTPHelper.MEDIA_TYPE.IMAGE) ) {
                        newThumbnailPath = mMediaModelList.get(i).getAbsoluteLocalPath();
                    }
                }
            }
        }

        // Leaves multi-select and clears flags before the album record is written.
        enableMultiSelectMode(false, true);
        // The target album row is rewritten only when the thumbnail flag is set and at least one
        // insert succeeded.
        if (shouldSetThumbnail && someMediaMoved) {
            getMediaModelGridAdapter().notifyDataSetChanged();
            saveNewAlbumToDatabase(repairOrderNumber, newThumbnailPath);
        }

        // Asks the upload service to start whether or not anything moved; it uses the application
        // context.
        UploadMediaIntentService.uploadMediaIfNeeded(getActivity().getApplicationContext());

    }

    /**
     * Selected items already syncing only produce a short snackbar each. Every other selected item
     * increments the pending counter and starts a thumbnail save, whose callback decrements it.
     * Example: three selected with one syncing leaves the counter at 2.
     */
    private void getMediaUploadURLMP1(String repairOrderNumber, String vin) {
        A35Log.v(TAG, "startUploading()");

        for (int i = 0; i < mMediaModelListMP1.size(); i++) {
            if (mMediaModelListMP1.get(i).isSelected()) {
                if (mMediaModelListMP1.get(i).isSyncing()) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.snackbar_message_media_sync_going_on), Snackbar.LENGTH_SHORT).show();
                } else {
                    mNumMediaUpload++;
                    saveThumbnail(mMediaModelListMP1.get(i), repairOrderNumber, vin);

                }
            }
        }

        // Clears the selection right after the saves start; the running tasks keep references to
        // their models.
        enableMultiSelectMode(false, true);

    }

    /**
     * Builds the user-info part of the request from values stored in preferences: dealer id,
     * username, password, client id and shop id, in the order the constructor takes them.
     */
    private RepairOrdersRequestUserInfoModelMP1 frameDataForMP1() {
        String loginUserName = APSharedPreference.getRememberUsername(getActivity());
        String loginPassword = APSharedPreference.getRememberPassword(getActivity());
        int RememberClientId = APSharedPreference.getRememberClientId(getActivity());
        String RememberDealerId = APSharedPreference.getRememberDealerId(getActivity());
        int loginUserId = APSharedPreference.getRememberShopId(getActivity());

        return new RepairOrdersRequestUserInfoModelMP1(RememberDealerId, loginUserName, loginPassword, RememberClientId, loginUserId);
    }

    public void getUploadURLs(UploadMediaDBModel uploadMediaDBModel) {

        // The result receiver is given a new Handler created on the calling thread, so results are
        // delivered to that thread's looper.
        GetUploadURLResultReceiver getUploadURLResultReceiver = new GetUploadURLResultReceiver(getActivity(), new Handler());
        Intent getUploadURLIntent = new Intent(getActivity(), GetUploadURLIntentService.class);
        // The repair order id stored in the upload row is parsed with Integer.parseInt, so a
        // non-numeric value throws NumberFormatException here.
        GetUploadUrlRequestModelMP1 getUploadUrlRequestModelMP1 = new GetUploadUrlRequestModelMP1(frameDataForMP1(), uploadMediaDBModel.getMediaFormat(), Integer.parseInt(uploadMediaDBModel.getRoId()), uploadMediaDBModel.getVin());
        getUploadURLIntent.putExtra("request", getUploadUrlRequestModelMP1);
        getUploadURLIntent.putExtra("receiver", getUploadURLResultReceiver);
        // Besides the request model, the intent carries the raw repair order id, the VIN and the
        // upload row id for the service.
        getUploadURLIntent.putExtra("repairOrderID", uploadMediaDBModel.getRoId());
        getUploadURLIntent.putExtra("vIN", uploadMediaDBModel.getVin());
        getUploadURLIntent.putExtra("row_id", uploadMediaDBModel.getRow_id());

        getActivity().startService(getUploadURLIntent);

    }

    private boolean deleteMediaFromLocalDB(MediaModel mediaModel) {
        A35Log.v(TAG, "MediaId: " + String.valueOf(mediaModel.getId()) + " is already syncing, but Force Delete is selected so removing from DB from Old RepairOrderId: " + mediaModel.getOldRepairOrderId());

        // Removes the row whose id was set when the media was matched or inserted. Success means
        // at least one row was deleted.
        int rowsDeleted = MediaDataContext.deleteMediaById(getContext(), mediaModel.getMediaTypeId(), mediaModel.getLocalDatabaseId());

        A35Log.v(TAG, "rows Deleted: " + String.valueOf(rowsDeleted));
        return rowsDeleted > 0;
    }

    /**
     * A positive new id counts as success and marks the model as syncing with that row id, which
     * a later delete or forced move of the model uses.
     */
    private boolean insertMediaIntoLocalDB(MediaModel mediaModel) {
        A35Log.v(TAG, "insertMediaIntoLocalDB for id: " + String.valueOf(mediaModel.getId()));
        // Passes the model's new-media flag through to the insert.
        long newId = MediaDataContext.insertNewMedia(mediaModel, mediaModel.getIsNewMedia(), getContext());

        if (newId > 0) {
            A35Log.v(TAG, "MediaId: " + String.valueOf(mediaModel.getId()) + " has been inserted into local DB");
            mediaModel.setIsSyncing(true);
            mediaModel.setLocalDatabaseId(newId);
        }
        return newId > 0;
    }

    private void updateOfflineAlbumThumbnail(BaseRepairOrderModel oldRepairModel, BaseRepairOrderModel newRepairModel, MediaModel media) {
        A35Log.v(TAG, "updateOfflineAlbumThumbnail()");

        // The old album is touched only if the moved media is syncing and its path is that album's
        // default thumbnail. The default is then replaced by the first remaining image path, or an
        // empty string when none is left.
        boolean isDefaultThumbnail = media.getIsSyncing() && media.getAbsoluteLocalPath().equals(oldRepairModel.getDefaultThumbnailUrl());
        if (oldRepairModel != null && isDefaultThumbnail) {
            //replacing old default thumbnail url with new one if this media was being synced
            ArrayList<MediaModel> allImagesForRepairOrderId = MediaDataContext.getAllImagesForRepairOrderId(getContext(), oldRepairModel.getID());
            ContentValues values = new ContentValues();
            if (allImagesForRepairOrderId.size() > 0)
                values.put("defaultThumbnailUrl", allImagesForRepairOrderId.get(0).getAbsoluteLocalPath());
            else
                values.put("defaultThumbnailUrl", "");

            A35Log.v(TAG, "Update the default thumbnail url for the currently selected album with id '" + oldRepairModel.getID() + "'");
            AlbumDataContext.updateAlbumWithRepairOrderId(oldRepairModel.getID(), values, getContext());
        }
        // A target album with no default thumbnail, null or empty, takes the path of its first
        // image, if any image is stored for it.
        if (newRepairModel != null && (newRepairModel.getDefaultThumbnailUrl() == null || newRepairModel.getDefaultThumbnailUrl().equals(""))) {
            // If this defaultThumbnailUrl is empty meaning this media being moved is the first image being moved into this new album
            ArrayList<MediaModel> allImagesForRepairOrderId = MediaDataContext.getAllImagesForRepairOrderId(getContext(), newRepairModel.getID());
            if (allImagesForRepairOrderId.size() > 0) {
                String thumbnailUrl = allImagesForRepairOrderId.get(0).getAbsoluteLocalPath();
                ContentValues values = new ContentValues();
                values.put("defaultThumbnailUrl", thumbnailUrl);

                A35Log.v(TAG, "Update the default thumbnail url for the target album with id '" + newRepairModel.getID() + "'");
                AlbumDataContext.updateAlbumWithRepairOrderId(newRepairModel.getID(), values, getContext());
            }
        }
    }

    private void deleteAlbumIfNoMedia(String repairOrderId) {
        // Removes the album row for this repair order once no media rows remain for it.
        ArrayList<MediaModel> medias = MediaDataContext.getAllMediaForRepairOrderId(getContext(), repairOrderId);
        if (medias.size() == 0) {
            AlbumDataContext.deleteAlbumByRepairOrderId(getContext(), repairOrderId);
        }
    }

    private void startSelectAlbumForMoveActivity() {
        Intent intent = new Intent(mAppCompatActivity, SelectAlbumActivity.class);
        // The static flag is set before launching and cleared in onActivityResult when a pick
        // succeeds.
        ViewAlbumPageViewerFragment.isSelectingAlbumForResult = true;
        startActivityForResult(intent, Globals.REQUEST_CODES.SELECT_ALBUM);
    }

    /**
     * Counts selected flags in the list of the active mode; the move and delete actions require a
     * result above zero.
     */
    private int getNumberOfSelectedItems() {
        int selectedCount = 0;
        if(loginSelection.trim().equalsIgnoreCase("MP2")) {
            for (int i = 0; i < mMediaModelList.size(); i ++) {
                if (mMediaModelList.get(i).getIsSelected())
                    selectedCount ++;
            }

        }else{
            for (int i = 0; i < mMediaModelListMP1.size(); i ++) {
                if (mMediaModelListMP1.get(i).isSelected())
                    selectedCount ++;
            }
        }

        return selectedCount;
    }

    private void saveNewAlbumToDatabase(String repairOrderNumber, String thumbnailURL) {
        // Deletes and then inserts, so at most one album row per repair order results from this
        // call.
        AlbumDataContext.deleteAlbumByRepairOrderId(getContext(), repairOrderNumber); // delete the existing one if it exists

        BaseRepairOrderModel newAlbum = new BaseRepairOrderModel();
        newAlbum.setID(repairOrderNumber);
        newAlbum.setDMSRepairOrderNumber(repairOrderNumber);
        // The repair order number is also stored as the id and the VIN.
        newAlbum.setVIN(repairOrderNumber); // vin is also repair order number here
        // The creation time is the current time formatted as date, a space, then 24-hour time with
        // seconds.
        newAlbum.setCreatedAtDate(TimeUtil.getFormattedTimeString("yyyy-MM-dd' 'HH:mm:ss",new Date(Calendar.getInstance().getTimeInMillis())));
        if (thumbnailURL != null)
            newAlbum.setDefaultThumbnailUrl(thumbnailURL);

        AlbumDataContext.insertNewAlbum(newAlbum, getContext());
    }

    private boolean checkIfAlbumsExist() {
        // True when either cached repair order list has entries, the local album table reports
        // albums, or the cache reports being online, so being online always allows a move.
        return ElviMexCache.getMyRepairOrderModelList().size() > 0 || ElviMexCache.getAllRepairOrderModelList().size() > 0 || AlbumDataContext.getAlbumsExist(getContext()) || ElviMexCache.getIsOnline();
    }

    /**
     * The action re-runs the move with forcing on; dismissal re-runs it skipping syncing items.
     * Both pass askToForce false and keep the thumbnail flag.
     */
    private void getUserChoiceForForcingMoveOfUnSyncedMedia(final String repairOrderNumber, final boolean shouldSetThumbnail) {
        String message = getString(R.string.snackbar_message_media_unsynced_with_prev_move_force_anyways);
        String actionMessage = getString(R.string.snackbar_action_force_move);
        int actionTextColor = ContextCompat.getColor(getContext(), R.color.colorAccent);

        SnackBarMaker.show(getActivity().findViewById(android.R.id.content), message, actionMessage, actionTextColor, 5000, new ISnackBarMakerListener() {
            @Override
            public void onClick() {
                saveSelectedMediaForRepairOrder(repairOrderNumber, false, true, shouldSetThumbnail);
                return;
            }

            @Override
            public void onDismiss() {
                saveSelectedMediaForRepairOrder(repairOrderNumber, false, false, shouldSetThumbnail);
                return;
            }
        });
        return;
    }

    private void checkIfMediaIsEmpty () {
        // Does nothing until the menu exists. An empty active list hides select and overflow. The
        // non-"MP2" check requires the exact value "MP1", so any other value keeps both items
        // visible.
        if (mMenuSelect != null && mMenuOverflow != null) {
            if ((loginSelection.trim().equalsIgnoreCase("MP2") && getMediaModelList().isEmpty()) || (loginSelection.trim().equalsIgnoreCase("MP1") && getMediaModelListMP1().isEmpty())) {
                mMenuSelect.setVisible(false);
                mMenuOverflow.setVisible(false);
            } else {
                mMenuOverflow.setVisible(true);
                mMenuSelect.setVisible(true);
            }
        }
    }
    // endregion

    // region Public Methods (Bus Events)
    @Subscribe
    public void onMoveToAlbumEvent(MoveToAlbumEvent event) {
        // Forwards the event's repair order, prompt flag, force flag and offline-album flag
        // straight to the move method.
        saveSelectedMediaForRepairOrder(event.getRepairOrderNumber(), event.getShouldAskToForce(), event.getForceMove(), event.getSavingForOfflineAlbum());
    }

   @Subscribe
    public void onLocalFileDeleted(LocalFileDeletedEvent event) {
       // Finds the list entry with the same absolute path as the event's model, so the event does
       // not need to carry the same instance as the grid.
       MediaModel removeModel = null;
       for (MediaModel media : getMediaModelList()) {
           if (media.getAbsoluteLocalPath().equals(event.getDeletedModel().getAbsoluteLocalPath())) {
               removeModel = media;
               break;
           }
       }

       if (removeModel != null) {
           final MediaModel finalRemoveModel = removeModel;
           // The removal and adapter notification run on the UI thread; the index is read before
           // removal so the correct cell is animated.
           getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   int index = getMediaModelList().indexOf(finalRemoveModel);
                   if (getMediaModelList().remove(finalRemoveModel)) {
                       getMediaModelGridAdapter().notifyItemRemoved(index);
                       checkIfMediaIsEmpty();
                   }
                   else {
                       getMediaModelGridAdapter().notifyDataSetChanged();
                   }
               }
           });
       }
   }
    // endregion

    // region Private Methods (Media Uploading)
    private void saveThumbnail(MediaDetailMP1 mediaDetail, final String repairOrderId, final String vin) {
        File appStorageImageDirectory;
        // Each thumbnail gets a generated file name under the app's "THUMBNAIL" directory.
        appStorageImageDirectory = new File(getActivity().getExternalFilesDir("THUMBNAIL"), FileNameUtil.generateThumbnailFileName());

        final String thumbnailPath = appStorageImageDirectory.getAbsolutePath();
        // The bitmap is built synchronously on the calling thread; only the file write runs in the
        // task.
        Bitmap thumbnail = createThumbNail(mediaDetail);
        mSaveLocalThumbnailAsyncTask = new SaveLocalThumbnailAsyncTask(getActivity(), thumbnailPath, thumbnail) {
            @Override
            protected void onPostExecute(Boolean result) {
                // Only a successful save inserts the upload row with format, media path, thumbnail
                // path, repair order and VIN.
                if (result) {
                    uploadMediaDBMP1.insertMediaData(getMediaFormat(mediaDetail.getMediaTypeId()), mediaDetail.getAbsoluteLocalPath(), thumbnailPath, repairOrderId, vin);
                }
                // Decremented on success and failure alike. When the last pending save finishes,
                // the list reloads, and if the upload service is not running and internet is
                // available, URLs are requested for the first upload row.
                mNumMediaUpload--;
                if ( mNumMediaUpload == 0 ) {
                    loadMediaListMP1();
                    if ( !MediaUploadIntentService.isIntentServiceRunning ) {
                        if (NetworkUtil.isInternetAvailable(getActivity())) {
                            UploadMediaDBModel uploadMediaDBModel = uploadMediaDBMP1.getUploadTableFirstRowData(); // get first data index detail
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

    private Bitmap createThumbNail(MediaDetailMP1 mediaDetail) {
        Bitmap bitmap = null;
        try {
            Bitmap localThumbnail = null;
            // Images are decoded from the file and videos give a frame at mini size. Other types
            // leave the bitmap null, the scale call then throws, and the catch returns null.
            if (mediaDetail.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.IMAGE) {
                localThumbnail = BitmapFactory.decodeFile(mediaDetail.getAbsoluteLocalPath());
            } else if (mediaDetail.getMediaTypeId() == HTTPHelper.MEDIA_TYPE.VIDEO) {

                localThumbnail = ThumbnailUtils.createVideoThumbnail(mediaDetail.getAbsoluteLocalPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            }

            // Scales to exactly 300 by 300 without keeping the aspect ratio. Example: a 4000 by
            // 3000 photo becomes 300 by 300.
            localThumbnail = Bitmap.createScaledBitmap(localThumbnail, 300, 300, false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Round-trips through PNG at quality 100 and decodes a new bitmap from those bytes.
            // Any exception along the way leaves the result null.
            localThumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    // endregion

    // region Helper Methods (mediaType)
    private String getMediaFormat(int mediaTypeId) {

        // Maps image types to "jpg" and video types to "mp4", the same strings the upload table is
        // queried with. Any other type, such as audio, yields an empty string.
        String mediaFormat = "";

        if (mediaTypeId == HTTPHelper.MEDIA_TYPE.IMAGE)
            mediaFormat = "jpg";
        else if (mediaTypeId == HTTPHelper.MEDIA_TYPE.VIDEO)
            mediaFormat = "mp4";

        return mediaFormat;

    }

    // endregion

    BroadcastReceiver updateUIDataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload follows the login selection and, as with resume, is skipped while
            // multi-select is on.
            if (loginSelection.trim().equalsIgnoreCase("MP2")) {
                loadMediaList();
            }else{
                loadMediaListMP1();
            }
        }
    };

    @Override
    public int getTitleResourceId() {
        // getTitle turns this id into the toolbar title.
        return R.string.fragment_camera_roll;
    }

    /**
     * Grid layout manager that differs from the standard one only by turning off predictive item
     * animations; its constructors pass straight through.
     */
    public static class NpaGridLayoutManager extends GridLayoutManager {
        public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public NpaGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public NpaGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Returning false makes RecyclerView run simple item animations without a predictive
            // pre-layout pass.
            return false;
        }
    }
}
