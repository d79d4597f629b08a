/*
 * Shows the signed-in user's repair-order albums in one of two modes, picked by the login
 * selection remembered in shared preferences: "MP2" or "MP1". In MP2 mode the list comes from the
 * pager fragment's shared temp list, from ElviMexCache, or from a server call whose result is
 * cached, and albums stored on the device are merged at the front while offline. In any other mode
 * each resume fetches open repair orders with stored credentials. Taps return an album to a
 * calling activity, toggle multi-select, or open the media viewer. Otto bus events keep selection,
 * connectivity and reload state in step with sibling fragments. onResume must run before anything
 * that reads loginSelection or the bound views.
 */
package com.elvimex.mpi.elvimex.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.activities.CameraRollActivity;
import com.elvimex.mpi.elvimex.activities.CaptureMediaActivity;
import com.elvimex.mpi.elvimex.activities.SelectAlbumActivity;
import com.elvimex.mpi.elvimex.activities.ViewAlbumMediaActivity;
import com.elvimex.mpi.elvimex.adapters.AlbumListAdapter;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTask;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTaskMP1;
import com.elvimex.mpi.elvimex.apis.requests.GetAllRepairOrderExcludedRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.mp1.RepairOrdersRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.responses.GetAllRepairOrderExcludedResponseModel;
import com.elvimex.mpi.elvimex.apis.responses.mp1.RepairOrdersResponseModelListMP1;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.AlbumDataContext;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.AllAlbumItemLongClickedEvent;
import com.elvimex.mpi.elvimex.events.AllAlbumItemSelectionChangedEvent;
import com.elvimex.mpi.elvimex.events.ClearSearchEvent;
import com.elvimex.mpi.elvimex.events.InternetChangedEvent;
import com.elvimex.mpi.elvimex.events.MultiSelectChangedEvent;
import com.elvimex.mpi.elvimex.events.MyAlbumItemLongClickedEvent;
import com.elvimex.mpi.elvimex.events.MyAlbumItemSelectionChangedEvent;
import com.elvimex.mpi.elvimex.events.RefreshUIEvent;
import com.elvimex.mpi.elvimex.events.ReloadDataFromServerEvent;
import com.elvimex.mpi.elvimex.events.ShowSelectEvent;
import com.elvimex.mpi.elvimex.events.UpdateOfflineAlbumsEvent;
import com.elvimex.mpi.elvimex.events.VibrateDeviceEvent;
import com.elvimex.mpi.elvimex.interfaces.IAddOfflineListener;
import com.elvimex.mpi.elvimex.interfaces.IAsyncTaskListener;
import com.elvimex.mpi.elvimex.interfaces.IDrawerActivityCallback;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersResponseModelMP1;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Keeps two parallel data sets, BaseRepairOrderModel lists for MP2 and
 * RepairOrdersResponseModelMP1 lists for MP1, and branches on loginSelection in nearly every
 * method. Static flags on ViewAlbumPageViewerFragment and SelectAlbumActivity decide whether a tap
 * selects, returns a result or opens media.
 */
@SuppressWarnings("ConstantConditions")
public class ViewMyAlbumsFragment extends BaseFragment implements AlbumListAdapter.ItemSelectedListener, IAddOfflineListener {

    //region Private Instance Variables
    private static final String TAG = "ap_" + ViewMyAlbumsFragment.class.getSimpleName();
    /**
     * Set in onAttach only when the host implements IDrawerActivityCallback, and cleared in
     * onDetach. Some callers check it for null and others do not.
     */
    private IDrawerActivityCallback mBaseActivityCallback;
    /**
     * Holds the MP2 request that is in flight, so onPause can cancel it.
     */
    private APIAsyncTask<GetAllRepairOrderExcludedRequestModel, GetAllRepairOrderExcludedResponseModel> mGetMyRepairOrderExcludedAsyncTask;
    /**
     * Holds the MP1 request that is in flight, so onPause can cancel it.
     */
    private APIAsyncTaskMP1<RepairOrdersRequestModelMP1, RepairOrdersResponseModelListMP1> mGetMyRepairOrderAsyncTask;
    private RecyclerView rcvViewMyAlbums;
    private SwipeRefreshLayout srlViewMyAlbums;
    private TextView txtMyAlbumsPullToRefresh;

    private AlbumListAdapter mAlbumListAdapter;
    /**
     * The MP2 list the adapter shows. It is reassigned to the temp list, the cached list, a server
     * result or a search result, and offline albums are inserted at its front in place.
     */
    private ArrayList<BaseRepairOrderModel> mDisplayedRepairOrderModels;
    /**
     * Albums loaded from device storage while offline. They are removed from the displayed list by
     * reference once the connection returns.
     */
    private ArrayList<BaseRepairOrderModel> mOfflineRepairOrderModels;
    /**
     * The MP1 list from the last server load. MP1 search always filters this list and never
     * overwrites it.
     */
    private ArrayList<RepairOrdersResponseModelMP1> repairOrdersResponseModelMP1s;
    /**
     * Trimmed login mode, read in onResume. Until then it is null, so every method that calls trim
     * on it depends on onResume having run.
     */
    private String loginSelection;

    /**
     * Both dialogs are kept in fields so their button listeners can dismiss them. Each popup call
     * replaces the field with a new dialog.
     */
    private Dialog mAddAlbumDialog;
    private Dialog mAddMediaDialog;

    /**
     * Status sent with every MP1 repair-order request.
     */
    private static final String roStatus = "Open";
    //endregion

    public static boolean forceReload = false;

    //region Accessors
    private AlbumListAdapter getAlbumListAdapter() {
        // Created once, with the loginSelection and list objects current at that moment. Later
        // changes are pushed with swapList, swapListMP1 or notifyDataSetChanged.
        if (mAlbumListAdapter == null) mAlbumListAdapter = new AlbumListAdapter(getActivity(), loginSelection, getDisplayedRepairOrderModelList(), getDisplayedRepairOrderModelListMP1(), this);
        return mAlbumListAdapter;
    }

    /**
     * All three list accessors create an empty list on first use, so callers never get null from
     * them, even after a field was nulled or set to a null result.
     */
    public ArrayList<BaseRepairOrderModel> getDisplayedRepairOrderModelList() {
        if (mDisplayedRepairOrderModels == null) mDisplayedRepairOrderModels = new ArrayList<>();
        return mDisplayedRepairOrderModels;
    }

    public ArrayList<BaseRepairOrderModel> getOfflineRepairOrderModelList() {
        if (mOfflineRepairOrderModels == null) mOfflineRepairOrderModels = new ArrayList<>();
        return mOfflineRepairOrderModels;
    }

    public ArrayList<RepairOrdersResponseModelMP1> getDisplayedRepairOrderModelListMP1() {
        if (repairOrdersResponseModelMP1s == null) repairOrdersResponseModelMP1s = new ArrayList<>();
        return repairOrdersResponseModelMP1s;
    }
    //endregion

    //region Private Instance Methods
    private void showNoResults(boolean isVisible) {
        // Looks the hint view up lazily, because this can run before syncUI has bound it.
        // INVISIBLE keeps the hint's layout space.
        if (getActivity() != null) {
            if (txtMyAlbumsPullToRefresh == null)
                txtMyAlbumsPullToRefresh = getActivity().findViewById(R.id.txtMyAlbumsPullToRefresh);

            if (txtMyAlbumsPullToRefresh != null)
                txtMyAlbumsPullToRefresh.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }

        // Tells listeners whether selection should be offered. It posts false when the active
        // mode's list is empty, for example MP2 with 0 albums, and true otherwise, for example MP1
        // with 3 orders. It reads the fields directly rather than through the accessors.
        if ((loginSelection.trim().equalsIgnoreCase("MP2") && mDisplayedRepairOrderModels.size() < 1)
                || (loginSelection.trim().equalsIgnoreCase("MP1") && repairOrdersResponseModelMP1s.size() < 1)){
            ShowSelectEvent event = new ShowSelectEvent();
            event.setShowSelect(false);
            APBusProvider.post(event);
        } else {
            ShowSelectEvent event = new ShowSelectEvent();
            event.setShowSelect(true);
            APBusProvider.post(event);
        }
    }

    /**
     * useBusyDialog picks the activity's progress dialog, keyed by TAG. Otherwise the swipe
     * spinner is used. When the callback is null, even a dialog request falls through to the
     * spinner branch.
     */
    private void showBusyIndicator(boolean show, boolean useBusyDialog) {
        if (useBusyDialog && mBaseActivityCallback != null) {
            if (show) mBaseActivityCallback.showProgressDialog(TAG, getActivity().getString(R.string.progress_dialog_msg_loading_my_albums));
            else mBaseActivityCallback.hideProgressDialog(TAG);
        } else if (srlViewMyAlbums != null) {
            if (show) srlViewMyAlbums.setRefreshing(true);
            else srlViewMyAlbums.setRefreshing(false);
        }
    }
    //endregion

    //region Public Constructor and Lifecycle Methods
    public ViewMyAlbumsFragment() {
        A35Log.v(TAG, "Constructor");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface only gets a log line here, and mBaseActivityCallback
            // stays null.
            mBaseActivityCallback = (IDrawerActivityCallback) context;
        } catch (Exception e) {
            A35Log.e(TAG, "Parent Context does not implement IBaseActivityCallbacks");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mode is re-read on every resume, so a login change takes effect the next time the
        // fragment returns to the foreground.
        loginSelection = APSharedPreference.getRememberLoginSelection(getActivity()).trim();
        // Views and the refresh listener are bound before any load, so the busy indicator and
        // adapter swaps below find them.
        syncUI();
        if (loginSelection.equalsIgnoreCase("MP2")) {
            // MP2 source order: the pager fragment's temp list wins. Next comes a server load when
            // the cache is empty while online, or when forceReload is set. Otherwise the cached
            // list is used. Example: empty cache while offline takes the last branch and shows
            // only device-stored albums.
            if (ViewAlbumPageViewerFragment.mTempAllAlbumsList != null){
                mDisplayedRepairOrderModels = ViewAlbumPageViewerFragment.mTempAllAlbumsList;
                getAlbumListAdapter().swapList(mDisplayedRepairOrderModels);
            }else if ((ElviMexCache.getMyRepairOrderModelList().size() == 0 && ElviMexCache.getIsOnline()) || forceReload) {
                loadMyAlbums(true);
            } else {
                mDisplayedRepairOrderModels = ElviMexCache.getMyRepairOrderModelList();
                // Offline albums are inserted into the cached list in place before the adapter
                // gets it, so they appear at its front.
                if (ElviMexCache.getIsOffline()) loadOfflineAlbums();
                getAlbumListAdapter().swapList(mDisplayedRepairOrderModels);
            }
        }else {
            // MP1 has no cache here, so every resume shows the dialog and fetches from the server.
            loadMyAlbumsMP1(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the task of the active mode is cancelled.
        if (loginSelection.trim().equalsIgnoreCase("MP1")) {
            cancelGetMyRepairOrdersThreadIfActiveMP1();
        } else {
            cancelGetMyRepairOrdersThreadIfActive();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so it is not kept past detach.
        mBaseActivityCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        A35Log.v(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_view_my_albums, container, false);
    }
    //endregion

    //region Private Methods
    private void srlViewMyAlbums_onRefresh() {
        // Runs on every syncUI call and re-installs the colors and listener each time. It leaves
        // refresh unset when the layout is not found in the activity.
        if (srlViewMyAlbums == null) {
            A35Log.v(TAG, "srlViewMyAlbums = null");
            return;
        }

        srlViewMyAlbums.setColorSchemeColors(getResources().getColor(R.color.elvimex_orange), getResources().getColor(R.color.background_light_gray));
        srlViewMyAlbums.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline MP2 refresh only reloads albums from device storage. No request runs to
                // stop the spinner the swipe started, so it is stopped here at once.
                if (loginSelection.trim().equalsIgnoreCase("MP2") && ElviMexCache.getIsOffline()) {
                    loadOfflineAlbums();
                    if (srlViewMyAlbums != null && srlViewMyAlbums.isRefreshing())
                        srlViewMyAlbums.setRefreshing(false);
                }else {
                    // Leaves multi-select and clears the search first, so selections and the
                    // filter from the old list do not carry over to the reloaded one.
                    if (ViewAlbumPageViewerFragment.mMultiSelectIsEnabled) {
                        APBusProvider.post(new MultiSelectChangedEvent(false, true));
                        APBusProvider.post(new ClearSearchEvent());
                    }

                    // false shows progress on the swipe spinner already running instead of the
                    // dialog.
                    if (loginSelection.trim().equalsIgnoreCase("MP2"))
                    loadMyAlbums(false);
                    else loadMyAlbumsMP1(false);
                }
            }
        });
    }
    //endregion

    //region IAlbumListAdapterCallbacks Implementation
    @Override
    public void albumList_onItemClick(View view, int position, BaseRepairOrderModel model, RepairOrdersResponseModelMP1 modelMP1) {
        // MP2 taps are handled in order: the offline add entry at position -1; returning the album
        // to the caller while selecting for a result; toggling selection in multi-select;
        // otherwise opening the album.
        if (loginSelection.trim().equalsIgnoreCase("MP2")) {
            if (ElviMexCache.getIsOffline() && position == -1 && !ViewAlbumPageViewerFragment.isSelectingAlbumForResult)
                showAddAlbumPopup(); // Add Offline Album
            else if (ViewAlbumPageViewerFragment.isSelectingAlbumForResult) {
                Intent selectAlbumResultIntent = new Intent();
                // Returns the album id and VIN to the activity that asked for a selection, then
                // finishes, so the list closes with the result.
                selectAlbumResultIntent.putExtra("keyRepairOrderId", model.getID());
                selectAlbumResultIntent.putExtra("keyVin", model.getVIN());
                getActivity().setResult(SelectAlbumActivity.RESULT_OK, selectAlbumResultIntent);
                getActivity().finish();
            }else {
                if (ViewAlbumPageViewerFragment.mMultiSelectIsEnabled) {
                    boolean b = !model.getIsSelected();
                    model.setIsSelected(b);
                    // The toggled state is posted so the other album list can mirror it by id.
                    APBusProvider.post(new MyAlbumItemSelectionChangedEvent(position, model, b, null));
                } else {
                    // Offline albums sit at the front, so only positions below the offline count
                    // are device albums. Example: with 2 offline albums, positions 0 and 1 open,
                    // while position 2 is a server album that needs a connection.
                    if (ElviMexCache.getIsOffline() && position >= getOfflineRepairOrderModelList().size())
                        mBaseActivityCallback.showDialogMessage(getString(R.string.dialog_title_no_internet), getString(R.string.dialog_message_internet_connection_is_needed_to_open_the_selected_album));
                    else if (model.getImageCount() < 1)
                        mBaseActivityCallback.showDialogMessage(getString(R.string.dialog_title_no_media_added), getString(R.string.dialog_message_the_selected_album_does_not_contain_any_media));
                    else startViewMediaForAlbumActivity(model);
                }
            }
        }else {
            if (ViewAlbumPageViewerFragment.isSelectingAlbumForResult) {
                Intent selectAlbumResultIntent = new Intent();
                // The numeric MP1 id is sent as a String, so the caller gets the same extra type
                // in both modes.
                selectAlbumResultIntent.putExtra("keyRepairOrderId", String.valueOf(modelMP1.getRepairOrderID()));
                selectAlbumResultIntent.putExtra("keyVin", modelMP1.getVIN());
                getActivity().setResult(SelectAlbumActivity.RESULT_OK, selectAlbumResultIntent);
                getActivity().finish();
            } else if (ViewAlbumPageViewerFragment.mMultiSelectIsEnabled) {
                boolean b = !modelMP1.isSelected();
                modelMP1.setSelected(b);
                APBusProvider.post(new MyAlbumItemSelectionChangedEvent(position, null, b, modelMP1));
            } else {
                // Albums with no media show a dialog instead of opening the viewer.
                if (modelMP1.getMediaCount() < 1)
                    mBaseActivityCallback.showDialogMessage(getString(R.string.dialog_title_no_media_added), getString(R.string.dialog_message_the_selected_album_does_not_contain_any_media));
                else startViewMediaForAlbumActivityMP1(modelMP1, view);
            }
        }
    }

    @Override
    public void albumList_onItemLongClick(View view, int position, BaseRepairOrderModel model, RepairOrdersResponseModelMP1 modelMP1) {
        if (loginSelection.trim().equalsIgnoreCase("MP2")) {
            // A long press only starts multi-select. When multi-select is already on it does
            // nothing, apart from the MP2 offline add entry.
            if (ElviMexCache.getIsOffline() && position == -1 && !ViewAlbumPageViewerFragment.isSelectingAlbumForResult)
                showAddAlbumPopup();
            else if (!ViewAlbumPageViewerFragment.mMultiSelectIsEnabled) {
                // Turns multi-select on, selects the pressed item, asks for a vibration and posts
                // the item so the other list can mirror the selection.
                APBusProvider.post(new MultiSelectChangedEvent(true, true));
                boolean b = !model.getIsSelected();
                model.setIsSelected(b);
                APBusProvider.post(new VibrateDeviceEvent(100));
                APBusProvider.post(new MyAlbumItemLongClickedEvent(position, model, b, null));
            }
        }else  {
            if (!ViewAlbumPageViewerFragment.mMultiSelectIsEnabled) {
                APBusProvider.post(new MultiSelectChangedEvent(true, true));
                boolean b = !modelMP1.isSelected();
                modelMP1.setSelected(b);
                APBusProvider.post(new VibrateDeviceEvent(100));
                APBusProvider.post(new MyAlbumItemLongClickedEvent(position, null, b, modelMP1));
            }
        }
    }
    //endregion

    //region Sync Data Methods
    private void syncUI() {
        // Views are looked up through the activity rather than the fragment's own view, so the
        // layout must already be in the activity's hierarchy when onResume runs.
        A35Log.v(TAG, "syncUI");

        // Setup List and Helper Components
        rcvViewMyAlbums = getActivity().findViewById(R.id.rcvViewMyAlbums);
        rcvViewMyAlbums.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvViewMyAlbums.setAdapter(getAlbumListAdapter());

        txtMyAlbumsPullToRefresh = getActivity().findViewById(R.id.txtMyAlbumsPullToRefresh);

        srlViewMyAlbums = getActivity().findViewById(R.id.srlViewMyAlbums);
        srlViewMyAlbums_onRefresh();
    }

    private void loadMyAlbums(final boolean useBusyDialog) {
        // Skips the request while the pager's temp list is set, but still clears the indicator,
        // which a swipe may have started.
        if (ViewAlbumPageViewerFragment.mTempAllAlbumsList != null) { //if true then mAlbumListAdapter was populated during onResume
            showBusyIndicator(false, useBusyDialog);
            return;
        }

        A35Log.v(TAG, "loadMyAlbums");
        showBusyIndicator(true, useBusyDialog);
        GetAllRepairOrderExcludedRequestModel model = new GetAllRepairOrderExcludedRequestModel(true, true);
        IAsyncTaskListener<GetAllRepairOrderExcludedResponseModel> callback = new IAsyncTaskListener<GetAllRepairOrderExcludedResponseModel>() {
            @Override
            public void onSuccess(GetAllRepairOrderExcludedResponseModel result) {
                // Resetting here means a forced load, whether it succeeds or fails, is not forced
                // again on the next resume.
                forceReload = false;
                A35Log.v(TAG, "onSuccess() returned: " + (result == null ? "0" : String.valueOf(result.size())) + " results");
                showBusyIndicator(false, useBusyDialog);
                // Cached so later resumes and empty searches use this list without another
                // request.
                ElviMexCache.setMyRepairOrderModelList(result);
                mDisplayedRepairOrderModels = result;
                getAlbumListAdapter().swapList(mDisplayedRepairOrderModels);
                // Checks through the accessor, so a null result counts as empty and shows the
                // hint.
                if (getDisplayedRepairOrderModelList().size() < 1) showNoResults(true);
                else showNoResults(false);
            }

            @Override
            public void onError(String error) {
                forceReload = false;
                A35Log.e(TAG, error);
                showBusyIndicator(false, useBusyDialog);
                // On failure the current list stays on screen, and the hint shows only when
                // nothing is left to display.
                if (mDisplayedRepairOrderModels.isEmpty()) showNoResults(true);
                if (mBaseActivityCallback != null) mBaseActivityCallback.showDialogMessage(getString(R.string.error), getString(R.string.error_unable_to_load_my_albums));
            }
        };

        mGetMyRepairOrderExcludedAsyncTask = new APIAsyncTask<>(model, GetAllRepairOrderExcludedResponseModel.class, getContext(), callback);
        mGetMyRepairOrderExcludedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void cancelGetMyRepairOrdersThreadIfActive() {
        A35Log.v(TAG, "cancelThreadsIfActive()");
        if (mGetMyRepairOrderExcludedAsyncTask != null) {
            // isCancelled is also false for a task that has already finished, so such a task takes
            // this branch too, where cancel has no effect.
            if (!mGetMyRepairOrderExcludedAsyncTask.isCancelled()) {
                A35Log.v(TAG, "Canceling mGetMyRepairOrderExcludedAsyncTask");
                mGetMyRepairOrderExcludedAsyncTask.cancel(true);
                // The dialog is hidden here because a cancelled task's result path may not run to
                // hide it.
                if (mBaseActivityCallback != null) mBaseActivityCallback.hideProgressDialog(TAG);
            } else A35Log.v(TAG, "mGetMyRepairOrderExcludedAsyncTask was not running");

            A35Log.v(TAG, "Setting mGetMyRepairOrderExcludedAsyncTask to null");
            mGetMyRepairOrderExcludedAsyncTask = null;
        } else A35Log.v(TAG, "mGetMyRepairOrderExcludedAsyncTask was null already");
    }

    private RepairOrdersRequestUserInfoModelMP1 frameDataForMP1(){
        // Credentials and ids are read from shared preferences on each call, so every MP1 request
        // uses the current stored values.
        String userName = APSharedPreference.getRememberUsername(getActivity());
        String password = APSharedPreference.getRememberPassword(getActivity());
        int clientID = APSharedPreference.getRememberClientId(getActivity());
        String dealerID = APSharedPreference.getRememberDealerId(getActivity());
        int shopID = APSharedPreference.getRememberShopId(getActivity());
        return new RepairOrdersRequestUserInfoModelMP1(dealerID, userName, password, clientID, shopID);
    }

    private void loadMyAlbumsMP1( final boolean useBusyDialog) {
        A35Log.v(TAG, "loadMyAlbums");
        showBusyIndicator(true, useBusyDialog);
        // Only repair orders with roStatus are requested.
        RepairOrdersRequestModelMP1 model = new RepairOrdersRequestModelMP1(frameDataForMP1(),roStatus,true, false);
        IAsyncTaskListener<RepairOrdersResponseModelListMP1> callback = new IAsyncTaskListener<RepairOrdersResponseModelListMP1>() {
            @Override
            public void onSuccess(RepairOrdersResponseModelListMP1 result) {
                forceReload = false;
                A35Log.v(TAG, "onSuccess() returned: " + (result == null ? "0" : String.valueOf(result.size())) + " results");
                showBusyIndicator(false, useBusyDialog);
                // Replaces the base list that MP1 search filters.
                repairOrdersResponseModelMP1s = result;
                getAlbumListAdapter().swapListMP1(repairOrdersResponseModelMP1s);
                if (result.size() < 1) showNoResults(true);
                else showNoResults(false);
            }

            @Override
            public void onError(String error) {
                forceReload = false;
                A35Log.e(TAG, error);
                showBusyIndicator(false, useBusyDialog);
                // Keeps the previous MP1 list on failure, and shows the hint only when it is
                // empty.
                if (repairOrdersResponseModelMP1s.isEmpty()) showNoResults(true);
                if (mBaseActivityCallback != null) mBaseActivityCallback.showDialogMessage(getString(R.string.error), getString(R.string.error_unable_to_load_my_albums));
            }
        };

        mGetMyRepairOrderAsyncTask = new APIAsyncTaskMP1<>(model, RepairOrdersResponseModelListMP1.class, getActivity(), callback);
        mGetMyRepairOrderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void cancelGetMyRepairOrdersThreadIfActiveMP1() {
        A35Log.v(TAG, "cancelThreadsIfActive()");
        if (mGetMyRepairOrderAsyncTask != null) {
            if (!mGetMyRepairOrderAsyncTask.isCancelled()) {
                A35Log.v(TAG, "Canceling mGetMyRepairOrderAsyncTask");
                mGetMyRepairOrderAsyncTask.cancel(true);
                if (mBaseActivityCallback != null) mBaseActivityCallback.hideProgressDialog(TAG);
            } else A35Log.v(TAG, "mGetMyRepairOrderAsyncTask was not running");

            A35Log.v(TAG, "Setting mGetMyRepairOrderAsyncTask to null");
            mGetMyRepairOrderAsyncTask = null;
        } else A35Log.v(TAG, "mGetMyRepairOrderAsyncTask was null already");
    }
    //endregion

    //region Private Methods
    private void startViewMediaForAlbumActivity(BaseRepairOrderModel repairOrderModel) {
        // The model is handed over through a static field on ViewAlbumMediaActivity instead of
        // intent extras, so it must be set before startActivity.
        ViewAlbumMediaActivity.selectedRepairOrderModel = repairOrderModel;
        Intent intent = new Intent(getActivity(), ViewAlbumMediaActivity.class);
        getActivity().startActivity(intent);
    }

    private void startViewMediaForAlbumActivityMP1(RepairOrdersResponseModelMP1 repairOrderModel, View view){
        // Only a non-null model with a positive id opens. Otherwise a snackbar is anchored to the
        // tapped view.
        if (repairOrderModel !=null && repairOrderModel.getRepairOrderID() > 0) {
            ViewAlbumMediaActivity.selectedRepairOrderModelMP1 = repairOrderModel;
            Intent intent = new Intent(getActivity(), ViewAlbumMediaActivity.class);
            getActivity().startActivity(intent);
        }
        else
            Snackbar.make(view, getResources().getString(R.string.snackbar_message_there_is_no_media_for_this_ro), Snackbar.LENGTH_LONG).show();
    }
    //endregion

    //region IAddAlbumListener Implementation
    @Override
    public void showAddAlbumPopup() {
        A35Log.v(TAG, "showAddAlbumPopup");
        // A new dialog is built on each call. The transparent window background leaves only the
        // layout's own drawing visible.
        mAddAlbumDialog = new Dialog(getActivity());
        mAddAlbumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAddAlbumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mAddAlbumDialog.setContentView(R.layout.popup_add_album);
        mAddAlbumDialog.show();

        final EditText txtRoOrVinEntry = mAddAlbumDialog.findViewById(R.id.txtRoOrVinEntry);
        Button btnEnter = mAddAlbumDialog.findViewById(R.id.btnEnter);
        Button btnCancel = mAddAlbumDialog.findViewById(R.id.btnCancel);

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, then inner newlines become spaces. "  AB12\n" becomes "AB12"
                // and "AB\n12" becomes "AB 12". Text that ends up empty is rejected with a
                // message.
                if (txtRoOrVinEntry.getText().toString().trim().replaceAll("\n", " ").isEmpty()) mBaseActivityCallback.showDialogMessage(getString(R.string.error), getString(R.string.dialog_message_cannot_supply_blank_ro_or_vin));
                else {
                    // The add-media popup opens with the cleaned text before this dialog is
                    // dismissed.
                    showAddMediaPopup(txtRoOrVinEntry.getText().toString().trim().replaceAll("\n", " "));
                    mAddAlbumDialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddAlbumDialog.dismiss();
            }
        });
    }

    private void showAddMediaPopup(final String roOrVin) {
        A35Log.v(TAG, "showAddMediaPopup");
        mAddMediaDialog = new Dialog(getActivity());
        mAddMediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAddMediaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mAddMediaDialog.setContentView(R.layout.popup_add_media);
        mAddMediaDialog.show();

        TextView txtRepairOrder = mAddMediaDialog.findViewById(R.id.txtAddMediaHeader);
        TextView txtVin = mAddMediaDialog.findViewById(R.id.txtVin);
        // The header shows the typed RO or VIN, and the separate VIN line is hidden because only
        // one value was entered.
        txtRepairOrder.setText(roOrVin);
        txtVin.setVisibility(View.GONE);

        Button btnAddNewMedia = mAddMediaDialog.findViewById(R.id.btnAddNewMedia);
        Button btnAddExistingMedia = mAddMediaDialog.findViewById(R.id.btnAddExistingMedia);
        Button btnCancel = mAddMediaDialog.findViewById(R.id.btnCancel);

        btnAddNewMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCaptureMediaActivity(roOrVin);
                // Set right after startActivity, which returns before the new activity is created.
                // Only the new-media path sets this flag; the camera-roll path does not.
                CaptureMediaActivity.isOfflineAlbum = true;
                mAddMediaDialog.dismiss();
            }
        });

        btnAddExistingMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCameraRollActivity(roOrVin);
                mAddMediaDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddMediaDialog.dismiss();
            }
        });
    }

    private void launchCameraRollActivity(String repairOrderNumber) {
        Intent cameraRollIntent = new Intent(getActivity(), CameraRollActivity.class);
        // The extra carries whatever was typed, an RO number or a VIN, under the repair-order key.
        cameraRollIntent.putExtra("keyRepairOrderId", repairOrderNumber);
        startActivity(cameraRollIntent);
    }

    private void launchCaptureMediaActivity(String repairOrderNumber) {
        Intent captureMediaIntent = new Intent(getContext(), CaptureMediaActivity.class);
        captureMediaIntent.putExtra("keyRepairOrderId", repairOrderNumber);
        startActivity(captureMediaIntent);
    }
    //endregion

    //region Private Methods
    private void updateAlbumsBackOnline() {
        // Removes the offline albums from the display when the connection returns. It does not
        // fetch server albums.
        if (!getOfflineRepairOrderModelList().isEmpty()) {
            for (int i = 0; i < getOfflineRepairOrderModelList().size(); i++) {
                // Each offline album is removed by reference, so server albums stay even when a
                // search filter hides some offline albums from the displayed list.
                mDisplayedRepairOrderModels.remove(getOfflineRepairOrderModelList().get(i));
            }
            // Nulling is enough, because the accessor creates a fresh empty list on next use.
            mOfflineRepairOrderModels = null;
        }
        if (mDisplayedRepairOrderModels.isEmpty()) showNoResults(true);
        // The list was changed in place, so the adapter only needs a notify rather than a swap.
        getAlbumListAdapter().notifyDataSetChanged();
    }

    private void loadOfflineAlbums() {
        ArrayList<BaseRepairOrderModel> tempRepairOrderModelList = new ArrayList<>();
        // Strips the offline albums already shown, found by their flag, so repeated calls do not
        // add duplicates. Example: [S1, S2, O1] becomes [S1, S2] before reloading.
        for (BaseRepairOrderModel model : getDisplayedRepairOrderModelList()) {
            if (model.getIsOfflineAlbum()) tempRepairOrderModelList.add(model);
        }
        for (BaseRepairOrderModel model : tempRepairOrderModelList) {
            getDisplayedRepairOrderModelList().remove(model);
        }

        // This clears the old list object, then the field is replaced by the freshly stored
        // albums.
        getOfflineRepairOrderModelList().clear();
        mOfflineRepairOrderModels = AlbumDataContext.getAlbums(getContext());

        for (BaseRepairOrderModel model : mOfflineRepairOrderModels) {
            model.setIsOfflineAlbum(true);
            // Inserting each album at index 0 puts all offline albums ahead of the server albums,
            // in reverse of the stored order. Stored A, B, C displays as C, B, A, then the server
            // list. The offline position check in albumList_onItemClick depends on this front
            // placement.
            mDisplayedRepairOrderModels.add(0, model);
        }

        // Hides the hint when anything is shown, but never turns it on here.
        if (!mDisplayedRepairOrderModels.isEmpty()) showNoResults(false);
        getAlbumListAdapter().notifyDataSetChanged();
    }
    //endregion

    //region Public Methods
    @Override
    public void onSearchTextChanged(String searchTerm) {
        // Search events can arrive while the fragment is detached, when getActivity and getString
        // would fail.
        if (getActivity() == null || !isAdded()) return;

        if (loginSelection.trim().equalsIgnoreCase("MP2")) {
            ArrayList<BaseRepairOrderModel> tempFilteredRepairOrders = new ArrayList<>();
            // Each search rebuilds from the full source (the temp list, else the cache) rather
            // than the current display, so deleting characters widens the results again. An empty
            // term copies everything.
            if (searchTerm == null || searchTerm.length() == 0) {
                if (ViewAlbumPageViewerFragment.mTempAllAlbumsList != null) {
                    for (BaseRepairOrderModel model : ViewAlbumPageViewerFragment.mTempAllAlbumsList) {
                        tempFilteredRepairOrders.add(model);
                    }
                } else {
                    for (BaseRepairOrderModel model : ElviMexCache.getMyRepairOrderModelList()) {
                        tempFilteredRepairOrders.add(model);
                    }
                }

                mDisplayedRepairOrderModels = tempFilteredRepairOrders;

            } else {
                tempFilteredRepairOrders.clear();

                if (ViewAlbumPageViewerFragment.mTempAllAlbumsList != null) {
                    for (BaseRepairOrderModel model : ViewAlbumPageViewerFragment.mTempAllAlbumsList) {
                        // Case-insensitive substring match on the DMS repair-order number, then on
                        // the VIN. Term "ab" matches RO "XAB-9". Models that do not match are
                        // deselected, so hidden items do not stay selected.
                        if (model.getDMSRepairOrderNumber() != null && model.getDMSRepairOrderNumber().toLowerCase().contains(searchTerm.toLowerCase()))
                            tempFilteredRepairOrders.add(model);
                        else if (model.getVIN() != null && model.getVIN().toLowerCase().contains(searchTerm.toLowerCase()))
                            tempFilteredRepairOrders.add(model);
                        else model.setIsSelected(false);
                    }
                } else {
                    for (BaseRepairOrderModel model : ElviMexCache.getMyRepairOrderModelList()) {
                        if (model.getDMSRepairOrderNumber() != null && model.getDMSRepairOrderNumber().toLowerCase().contains(searchTerm.toLowerCase()))
                            tempFilteredRepairOrders.add(model);
                        else if (model.getVIN() != null && model.getVIN().toLowerCase().contains(searchTerm.toLowerCase()))
                            tempFilteredRepairOrders.add(model);
                        else model.setIsSelected(false);
                    }
                }
            }
            mDisplayedRepairOrderModels = tempFilteredRepairOrders;

            if (tempFilteredRepairOrders.size() == 0) {
                showNoResults(true);
                // While choosing an album for offline use, the hint changes to ask the user to
                // refine the search.
                if (SelectAlbumActivity.isSelectingForOfflineAlbum) {
                    if (txtMyAlbumsPullToRefresh == null)
                        txtMyAlbumsPullToRefresh = getActivity().findViewById(R.id.txtMyAlbumsPullToRefresh);

                    if (txtMyAlbumsPullToRefresh != null) txtMyAlbumsPullToRefresh.setText(getString(R.string.no_results_refine_search_above));
                }
            }
            // The adapter gets both the filtered list and the term.
            getAlbumListAdapter().swapList(getDisplayedRepairOrderModelList());
            getAlbumListAdapter().swapSearchTerm(searchTerm);
            getAlbumListAdapter().notifyDataSetChanged();
        }else {
            callSearchForMP1(searchTerm);
        }
    }

    private void callSearchForMP1(String searchText) {
        // Filters the list from the last MP1 load. Only the adapter gets the filtered copy, so an
        // empty term restores every order.
        ArrayList<RepairOrdersResponseModelMP1> tempFilteredList = new ArrayList<>();

        if (searchText == null || searchText.length() == 0) {
            for (RepairOrdersResponseModelMP1 model : getDisplayedRepairOrderModelListMP1()) {
                tempFilteredList.add(model);
            }
        }else {
            tempFilteredList.clear();
            for (RepairOrdersResponseModelMP1 model : getDisplayedRepairOrderModelListMP1()) {
                // Same matching as MP2: case-insensitive substring on the DMS number, then the
                // VIN, and non-matches are deselected.
                if (model.getDmsRepairOrderNumber() != null && model.getDmsRepairOrderNumber().toLowerCase().contains(searchText.toLowerCase()))
                    tempFilteredList.add(model);
                else if (model.getVIN() != null && model.getVIN().toLowerCase().contains(searchText.toLowerCase()))
                    tempFilteredList.add(model);
                else model.setSelected(false);
            }
        }

        if (tempFilteredList.size() == 0) {
            showNoResults(true);
            if (SelectAlbumActivity.isSelectingForOfflineAlbum) {
                if (txtMyAlbumsPullToRefresh == null)
                    txtMyAlbumsPullToRefresh = getActivity().findViewById(R.id.txtMyAlbumsPullToRefresh);

                if (txtMyAlbumsPullToRefresh != null)
                    txtMyAlbumsPullToRefresh.setText(getString(R.string.no_results_refine_search_above));
            }
        }
        getAlbumListAdapter().swapListMP1(tempFilteredList);
        getAlbumListAdapter().swapSearchTerm(searchText);
        getAlbumListAdapter().notifyDataSetChanged();
    }
    //endregion

    //region Otto Subscriptions

    //region Subscriptions For AllAlbumsFragment
    @Subscribe
    public void onAllAlbumItemSelectionChanged(AllAlbumItemSelectionChangedEvent event) {
        // Mirrors a selection made in the all-albums list by matching ids, since the same repair
        // order can be a separate object in each list. Only the MP2 list is updated.
        for (BaseRepairOrderModel model : mDisplayedRepairOrderModels) {
            if (model.getID().equals(event.getSelectedRepairOrderModel().getID())) {
                model.setIsSelected(event.getIsSelected());
            }
        }
        getAlbumListAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void onAllAlbumItemLongClicked(AllAlbumItemLongClickedEvent event) {
        // Same id matching for a long press in the all-albums list. It does not turn on
        // multi-select itself.
        for (BaseRepairOrderModel model : mDisplayedRepairOrderModels) {
            if (model.getID().equals(event.getSelectedRepairOrderModel().getID())) {
                model.setIsSelected(event.getIsSelected());
            }
        }
        getAlbumListAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void onMultiSelectChanged(MultiSelectChangedEvent event) {
        A35Log.v(TAG, "onMultiSelectChanged");
        boolean b = event.getIsSelected();
        // Turning multi-select off clears the selection on both mode lists. Turning it on only
        // flips the adapter's flag.
        if (!b) {
            getAlbumListAdapter().mMultiSelectIsEnabled = false;

            for (BaseRepairOrderModel model : mDisplayedRepairOrderModels) {
                model.setIsSelected(false);
            }
            for (RepairOrdersResponseModelMP1 modelMP1 : getDisplayedRepairOrderModelListMP1()) {
                modelMP1.setSelected(false);
            }
        } else getAlbumListAdapter().mMultiSelectIsEnabled = true;
        getAlbumListAdapter().notifyDataSetChanged();
    }
    //endregion

    @Subscribe
    public void onRefreshUI(RefreshUIEvent event) {
        getAlbumListAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void onInternetChanged(InternetChangedEvent event) {
        // Runs on the UI thread because the handler changes views and the adapter, and the event
        // may be posted from another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Online removes the offline albums. Offline loads them and stops a spinner that
                // no request will stop.
                if (ElviMexCache.getIsOnline()) updateAlbumsBackOnline();
                else {
                    loadOfflineAlbums();
                    if (srlViewMyAlbums != null && srlViewMyAlbums.isRefreshing())
                        srlViewMyAlbums.setRefreshing(false);
                }
            }
        });
    }

    @Subscribe
    public void onUpdateOfflineAlbumsEvent(UpdateOfflineAlbumsEvent event) {
        // Reloads device albums whenever the stored set changes.
        loadOfflineAlbums();
    }

    @Subscribe
    public void onReloadDataFromServer(ReloadDataFromServerEvent event) {
        // Always takes the MP2 server path with the busy dialog, and only while attached.
        if (isAdded()) loadMyAlbums(true);
    }
    //endregion
}
