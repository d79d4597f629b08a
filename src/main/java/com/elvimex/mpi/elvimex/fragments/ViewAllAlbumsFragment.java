/*
 * Lists repair-order albums in a RecyclerView and picks one of two data paths from the remembered
 * login selection: "MP2" or anything else, which takes the MP1 path. MP2 albums come from
 * ViewAlbumPageViewerFragment's temporary list, from ElviMexCache, or from a server task whose
 * result is written back to the cache. While the cache reports offline, albums stored locally
 * through AlbumDataContext are flagged and put at the head of that list. The MP1 path loads
 * through a separate task built from remembered credentials. Both paths feed one lazily built
 * AlbumListAdapter, filter it by search text and react to bus events for selection, multi-select,
 * connectivity and reloads; onResume sets loginSelection and binds the views, and the other
 * handlers read both.
 */
package com.elvimex.mpi.elvimex.fragments;

import android.app.Activity;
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
import com.elvimex.mpi.elvimex.events.ShowSnackBarMessageEvent;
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
import java.util.Iterator;

/**
 * View All Albums Fragment Shows All Available Albums
 */

public class ViewAllAlbumsFragment extends BaseFragment implements AlbumListAdapter.ItemSelectedListener, IAddOfflineListener {

    /**
     * Used both as the log tag and as the key for showing and hiding the progress dialog, so a
     * hide with this key matches the show made here.
     */
    private static final String TAG = "ap_" + ViewAllAlbumsFragment.class.getSimpleName();
    /**
     * Running MP2 server load, kept so onPause can cancel it; it is set to null after a cancel.
     */
    private APIAsyncTask<GetAllRepairOrderExcludedRequestModel, GetAllRepairOrderExcludedResponseModel> mGetAllRepairOrderExcludedAsyncTask;
    private SwipeRefreshLayout srlViewAllAlbums;
    private AlbumListAdapter mAlbumListAdapter;
    private IDrawerActivityCallback mBaseActivityCallback;
    private RecyclerView rcvAllAlbums;
    /**
     * Albums shown on the MP2 path. Assignments replace the reference rather than copying, so this
     * can be the very same object as the cache list or the pager's temporary list. In-place edits
     * such as the inserts in loadOfflineAlbums then reach those lists too.
     */
    private ArrayList<BaseRepairOrderModel> mDisplayedRepairOrderModels;
    /**
     * Albums read from local storage while offline; when it is not empty, these albums sit at the
     * head of the displayed list.
     */
    private ArrayList<BaseRepairOrderModel> mOfflineRepairOrderModels;
    /**
     * Static, so it is shared by every instance. On the MP2 path onResume loads from the server
     * while it is true, and both tasks clear it on success and on error, so a forced reload
     * happens once.
     */
    public static boolean forceReload = false;
    /**
     * Trimmed preference value read on each resume; it is compared to "MP2" and "MP1" without
     * regard to case.
     */
    private String loginSelection;
    /**
     * Running MP1 load, kept so onPause can cancel it.
     */
    private APIAsyncTaskMP1<RepairOrdersRequestModelMP1, RepairOrdersResponseModelListMP1> mGetMyRepairOrderAsyncTask;
    /**
     * Full MP1 result list. Only a successful load replaces it; searches hand filtered copies to
     * the adapter and leave this list whole.
     */
    private ArrayList<RepairOrdersResponseModelMP1> repairOrdersResponseModelMP1s;
    /**
     * Status string sent in every MP1 request.
     */
    private static final String roStatus = "Open";
    private TextView txtAllAlbumsPullToRefresh;
    /**
     * Kept as a field so the popup's own button listeners can dismiss it.
     */
    private Dialog mAddAlbumDialog;
    private Dialog mAddMediaDialog;

    /**
     * Builds the adapter once, from the list objects that exist at the first call. Later
     * replacement lists reach it only through swapList and swapListMP1. This fragment is passed as
     * the item click listener.
     */
    private AlbumListAdapter getAlbumListAdapter() {
        if (mAlbumListAdapter == null) {

            mAlbumListAdapter = new AlbumListAdapter(
                    getActivity(),
                    loginSelection,
                    getDisplayedRepairOrderModelList(),
                    getDisplayedRepairOrderModelListMP1(),
                    this
            );
        }

        return mAlbumListAdapter;
    }

    /**
     * Creates an empty list on first use. The adapter creation in syncUI calls this getter, which
     * is why other methods can read the field directly after that.
     */
    public ArrayList<BaseRepairOrderModel> getDisplayedRepairOrderModelList() {
        if (mDisplayedRepairOrderModels == null) {
            mDisplayedRepairOrderModels = new ArrayList<>();
        }
        return mDisplayedRepairOrderModels;
    }

    /**
     * Lazily creates the offline list. updateAlbumsBackOnline nulls the field, so the next call
     * starts a new empty list.
     */
    public ArrayList<BaseRepairOrderModel> getOfflineRepairOrderModelList() {
        if (mOfflineRepairOrderModels == null) {
            mOfflineRepairOrderModels = new ArrayList<>();
        }

        return mOfflineRepairOrderModels;
    }

    /**
     * Same lazy creation for the MP1 list; it is also called while the adapter is first built.
     */
    public ArrayList<RepairOrdersResponseModelMP1> getDisplayedRepairOrderModelListMP1() {
        if (repairOrdersResponseModelMP1s == null) {
            repairOrdersResponseModelMP1s = new ArrayList<>();
        }
        return repairOrdersResponseModelMP1s;
    }

    /**
     * The message uses INVISIBLE rather than GONE, so it keeps its space in the layout. The
     * ShowSelectEvent flag depends on the current mode's full list size, not on the visible
     * argument. For example, an MP1 search with no matches shows the message but still posts true
     * while the MP1 list has items.
     */
    private void showNoResults(boolean visible) {
        if (txtAllAlbumsPullToRefresh == null) {
            txtAllAlbumsPullToRefresh = (TextView) getActivity().findViewById(R.id.txtAllAlbumsPullToRefresh);
        }
        if (null != txtAllAlbumsPullToRefresh) {
            txtAllAlbumsPullToRefresh.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        // Hide the select option when there are no albums
        if ((loginSelection.trim().equalsIgnoreCase("MP2") && mDisplayedRepairOrderModels.size() < 1)
                || (loginSelection.trim().equalsIgnoreCase("MP1") && repairOrdersResponseModelMP1s.size() < 1)) {
            final ShowSelectEvent event = new ShowSelectEvent();
            event.setShowSelect(false);
            // Post the event
            APBusProvider.post(event);
        } else {
            final ShowSelectEvent event = new ShowSelectEvent();
            event.setShowSelect(true);
            // Post the event
            APBusProvider.post(event);
        }
    }

    /**
     * Shows or hides the progress dialog, or the swipe refresh indicator when no dialog is used.
     */
    private void showBusyIndicator(boolean visible, boolean useBusyDialog) {
        // Use the progress dialog when requested and available
        if (useBusyDialog && mBaseActivityCallback != null) {
            if (visible) {
                mBaseActivityCallback.showProgressDialog(TAG, getActivity().getString(R.string.progress_dialog_msg_loading_albums));
            } else {
                mBaseActivityCallback.hideProgressDialog(TAG);
            }
        } else if (srlViewAllAlbums != null) {
            if (visible) {
                srlViewAllAlbums.setRefreshing(true);
            } else {
                srlViewAllAlbums.setRefreshing(false);
            }
        }
    }

    /**
     * Activity Life Cycle Methods
     **/
    //region Activity Life Cycle Methods

    /**
     * Cast parent context to Parent Activity Callback <> Parent Context for Activity Interctions
     *
     * @param context - Parent Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the interface, the field stays null and the busy
            // indicator falls back to the swipe spinner.
            mBaseActivityCallback = (IDrawerActivityCallback) context;
        } catch (Exception ex) {
            A35Log.e(TAG, "Parent Context does not implement IBaseActivityCallbacks");
        }
    }

    /**
     * Resume Stuff - Sync With Data [forced reload voodoo...]
     **/
    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a changed login selection takes effect the next time the
        // fragment is shown.
        loginSelection = APSharedPreference.getRememberLoginSelection(getActivity()).trim();
        // Must run before the branch below: the loaders use the swipe layout and the adapter that
        // syncUI binds.
        syncUI();

        // Order of precedence on the MP2 path: the pager's temporary list first, then a server
        // load when the cache is empty while online or a reload is forced, and otherwise the
        // cached list. For example, an empty cache while offline and not forced shows only the
        // local offline albums.
        if (loginSelection.equalsIgnoreCase("MP2")) {
            if (ViewAlbumPageViewerFragment.mTempAllAlbumsList != null) {
                mDisplayedRepairOrderModels = ViewAlbumPageViewerFragment.mTempAllAlbumsList;
                getAlbumListAdapter().swapList(mDisplayedRepairOrderModels);
            } else if ((ElviMexCache.getAllRepairOrderModelList().size() < 1 &&
                    ElviMexCache.getIsOnline()) || forceReload) {
                loadAllAlbums(true);
            } else {
                // The cache list is used by reference, so the offline albums inserted next also
                // land in the cache.
                mDisplayedRepairOrderModels = ElviMexCache.getAllRepairOrderModelList();
                if(ElviMexCache.getIsOffline())
                    loadOfflineAlbums();
                getAlbumListAdapter().swapList(mDisplayedRepairOrderModels);
            }
        } else {
            // The MP1 path reloads from the server on every resume, with the progress dialog.
            loadAllAlbumsMP1(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancel current threads
        if (loginSelection.trim().equalsIgnoreCase("MP1")) {
            cancelGetMyRepairOrdersThreadIfActiveMP1();
        } else {
            cancelGetAllRepairOrdersThreadIfActive();
        }
    }

    @Override
    public void onDetach() {
        // With the callback null, load callbacks that finish later skip their dialogs.
        super.onDetach();
        // Set Callback To Null
        mBaseActivityCallback = null;
    }

    //endregion

    /**
     * Fragment Life Cycle Methods
     **/
    //region Fragment Life Cycle Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        A35Log.v(TAG, "onCreateView");
        // Child views are later found through the activity in syncUI, not from this returned view.
        return inflater.inflate(R.layout.fragment_view_all_albums, container, false);
    }

    //endregion
    private void srlViewAllAlbums_onRefresh() {
        // Validate that the swipe layout is not null
        if (srlViewAllAlbums == null) {
            A35Log.v(TAG, "srlViewAllAlbums = null");
            return;
        }

        // Set the refresh scheme color
        srlViewAllAlbums.setColorSchemeColors(
                getResources().getColor(R.color.elvimex_orange),
                getResources().getColor(R.color.background_light_gray)
        );
        // On refresh listener
        srlViewAllAlbums.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the MP2 path has an offline mode. Offline it reloads the local albums and
                // stops the spinner itself, because no task is started that would stop it.
                if (loginSelection.trim().equalsIgnoreCase("MP2") && ElviMexCache.getIsOffline()) {
                    loadOfflineAlbums();

                    if (srlViewAllAlbums != null) {
                        // Disable the busy indicator
                        if (srlViewAllAlbums.isRefreshing())
                            srlViewAllAlbums.setRefreshing(false);
                    }
                } else {
                    // Turn off multi select then Refresh data
                    if (ViewAlbumPageViewerFragment.mMultiSelectIsEnabled) {
                        // Let others know multi select event happened
                        APBusProvider.post(new MultiSelectChangedEvent(false, true));
                        // The reload replaces the list, so the search is cleared to keep the shown
                        // list and the search box consistent.
                        APBusProvider.post(new ClearSearchEvent());
                    }


                    if (loginSelection.trim().equalsIgnoreCase("MP2")) {
                        // Passes false so that progress shows on the swipe spinner the user
                        // pulled, not in a dialog.
                        loadAllAlbums(false);
                    } else {
                        loadAllAlbumsMP1(false);
                    }
                }
            }
        });
    }

    /**
     * AlbumListAdapter Callbacks
     */

    @Override
    public void albumList_onItemClick(View view, int position, BaseRepairOrderModel selectedRepairOrderModel, RepairOrdersResponseModelMP1 mp1) {
        // On the MP2 path, a position of -1 while offline, and not selecting for a result, is
        // treated as the add-album entry.
        if (loginSelection.trim().equalsIgnoreCase("MP2")) {
            if(ElviMexCache.getIsOffline() && position == -1 && !ViewAlbumPageViewerFragment.isSelectingAlbumForResult) {
                showAddAlbumPopup();
            } else {
                // If selecting image, return the selected repair order
                if (ViewAlbumPageViewerFragment.isSelectingAlbumForResult) {
                    // When picking an album for another screen, the ID and VIN go back as extras
                    // and the host activity finishes, so no multi-select or viewing happens.
                    Intent resultData = new Intent();
                    resultData.putExtra("keyRepairOrderId", selectedRepairOrderModel.getID());
                    resultData.putExtra("keyVin", selectedRepairOrderModel.getVIN());
                    getActivity().setResult(Activity.RESULT_OK, resultData);
                    getActivity().finish();
                    return;
                }

                // Check if multi select
                if (ViewAlbumPageViewerFragment.mMultiSelectIsEnabled) {
                    // Flip the selection bool
                    selectedRepairOrderModel.setIsSelected(!selectedRepairOrderModel.getIsSelected());
                    // Post the event
                    APBusProvider.post(new AllAlbumItemSelectionChangedEvent(
                            position,
                            selectedRepairOrderModel,
                            selectedRepairOrderModel.getIsSelected()
                    ));
                } else {
                    // Server albums can't be opened while offline
                    if (ElviMexCache.getIsOffline() && position >= getOfflineRepairOrderModelList().size()) {
                        mBaseActivityCallback.showDialogMessage(
                                getString(R.string.dialog_title_no_internet),
                                getString(R.string.dialog_message_internet_connection_is_needed_to_open_the_selected_album)
                        );
                    }
                    // Albums without media can't be opened
                    else if (selectedRepairOrderModel.getImageCount() < 1) {
                        mBaseActivityCallback.showDialogMessage(
                                getString(R.string.dialog_title_no_media_added),
                                getString(R.string.dialog_message_the_selected_album_does_not_contain_any_media)
                        );
                    } else {
                        startViewMediaForAlbumActivity(selectedRepairOrderModel);
                    }
                }
            }
        } else {
            // If selecting image, return the selected repair order
            if (ViewAlbumPageViewerFragment.isSelectingAlbumForResult) {
                Intent resultData = new Intent();
                // The numeric MP1 ID is sent as a String, so the receiver reads the same extra
                // type on both paths.
                resultData.putExtra("keyRepairOrderId", String.valueOf(mp1.getRepairOrderID()));
                resultData.putExtra("keyVin", mp1.getVIN());
                getActivity().setResult(Activity.RESULT_OK, resultData);
                getActivity().finish();
                return;
            }

            // Check if multi select
            if (ViewAlbumPageViewerFragment.mMultiSelectIsEnabled) {
                // Flip the selection bool
                mp1.setSelected(!mp1.isSelected());
                // Post the event
                APBusProvider.post(new MyAlbumItemSelectionChangedEvent(
                        position,
                        null,
                        mp1.isSelected(),
                        mp1
                ));
            } else {

                // Albums without media can't be opened
                 if (mp1.getMediaCount() < 1) {
                    mBaseActivityCallback.showDialogMessage(
                            getString(R.string.dialog_title_no_media_added),
                            getString(R.string.dialog_message_the_selected_album_does_not_contain_any_media)
                    );
                } else {
                    startViewMediaForAlbumActivityMP1(mp1, view);
                }
            }
        }
    }

    @Override
    public void albumList_onItemLongClick(View view, int position, BaseRepairOrderModel selectedRepairOrderModel, RepairOrdersResponseModelMP1 mp1) {
        // Long clicks do nothing on the MP1 path. On MP2 they are ignored for the offline add
        // entry, while selecting for a result, and when multi-select is already on; otherwise the
        // long click turns multi-select on and selects the pressed album.
        if (loginSelection.trim().equalsIgnoreCase("MP2")) {
            if(ElviMexCache.getIsOffline() && position == -1)
                return;
            else if (ViewAlbumPageViewerFragment.isSelectingAlbumForResult)
                return;
            else if (!ViewAlbumPageViewerFragment.mMultiSelectIsEnabled) {
                // Notify multi select has been enabled
                APBusProvider.post(new MultiSelectChangedEvent(true, true));
                // Flip the selection bool
                selectedRepairOrderModel.setIsSelected(!selectedRepairOrderModel.getIsSelected());
                // Vibrate the device
                APBusProvider.post(new VibrateDeviceEvent(100));
                // Post that item has changed selection
                APBusProvider.post(new AllAlbumItemLongClickedEvent(
                        position,
                        selectedRepairOrderModel,
                        selectedRepairOrderModel.getIsSelected(),
                        null
                ));
            }
        }
    }

    /**
     * Looks views up in the activity's hierarchy, so it needs the fragment's layout already
     * attached. Each call sets a new LayoutManager, but the same adapter instance is reused.
     */
    public void syncUI() {
        A35Log.v(TAG, "syncUI");

        // Recycler View All Albums
        rcvAllAlbums = (RecyclerView) getActivity().findViewById(R.id.rcvViewAllAlbums);
        // Album Swipe Refresh
        srlViewAllAlbums = (SwipeRefreshLayout) getActivity().findViewById(R.id.srlViewAllAlbums);

        // Set the layout manager for the list of repair orders
        rcvAllAlbums.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Sets the adapter for displaying the list of repair orders
        rcvAllAlbums.setAdapter(getAlbumListAdapter());
        //search message
        txtAllAlbumsPullToRefresh = (TextView) getActivity().findViewById(R.id.txtAllAlbumsPullToRefresh);

        // Swipe Refresh stuff
        srlViewAllAlbums_onRefresh();
    }

    private void loadAllAlbums(final boolean useBusyDialog) {
        // The pager's temporary list takes precedence, so no server load replaces it.
        if (ViewAlbumPageViewerFragment.mTempAllAlbumsList != null) {
            return;
        }
        A35Log.v(TAG, "loadAllAlbums()");
        // Turn on the busy indicator
        showBusyIndicator(true, useBusyDialog);

        // The request arguments select which orders the server returns. executeOnExecutor with
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        mGetAllRepairOrderExcludedAsyncTask = new APIAsyncTask<>(
                new GetAllRepairOrderExcludedRequestModel(true, false),
                GetAllRepairOrderExcludedResponseModel.class,
                getContext(),
                new IAsyncTaskListener<GetAllRepairOrderExcludedResponseModel>() {
                    @Override
                    public void onSuccess(GetAllRepairOrderExcludedResponseModel repairOrders) {
                        forceReload = false;

                        A35Log.v(TAG, "onSuccess() returned: " + (repairOrders == null ? "0" : String.valueOf(repairOrders.size()) + " results"));

                        showBusyIndicator(false, useBusyDialog);
                        // The result becomes both the cache and the displayed list as one shared
                        // object.
                        ElviMexCache.setAllRepairOrderModelList(repairOrders);
                        mDisplayedRepairOrderModels = repairOrders;
                        getAlbumListAdapter().swapList(mDisplayedRepairOrderModels);
                        // Reports the loaded count in a snackbar, for example "(" 12 ") repair
                        // orders" built from the two string resources around the size.
                        APBusProvider.post(new ShowSnackBarMessageEvent(
                                getString(R.string.loaded_quantiy_open_paren) + " " + String.valueOf(getDisplayedRepairOrderModelList().size()) + " " +
                                getString(R.string.close_paren_repair_orders_from_server),
                                Snackbar.LENGTH_LONG));

                        if (getDisplayedRepairOrderModelList().size() < 1) {
                            showNoResults(true);
                        } else {
                            showNoResults(false);
                        }
                        // Posted after the new list is shown, so a stale search filter does not
                        // stay in the search box.
                        APBusProvider.post(new ClearSearchEvent());

                    }

                    @Override
                    public void onError(String errorMessage) {
                        forceReload = false;

                        A35Log.e(TAG, errorMessage);

                        showBusyIndicator(false, useBusyDialog);
                        // Shows the no-results message even though the earlier list, if any,
                        // remains in the adapter.
                        showNoResults(true);
                        if (mBaseActivityCallback != null) {
                            mBaseActivityCallback.showDialogMessage(
                                    getString(R.string.error),
                                    getString(R.string.error_unable_to_load_all_albums));
                        }
                    }
                });

        mGetAllRepairOrderExcludedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }//loadAllAlbums

    /**
     * isCancelled reports only an earlier cancel, so a task that already finished also takes the
     * first branch. AsyncTask.cancel on a finished task returns false and changes nothing.
     */
    private void cancelGetAllRepairOrdersThreadIfActive() {
        A35Log.v(TAG, "cancelThreadsIfActive()");
        // If Active Async Task Exists, Cancel it
        if (mGetAllRepairOrderExcludedAsyncTask != null) {
            if (!mGetAllRepairOrderExcludedAsyncTask.isCancelled()) {
                A35Log.v(TAG, "Canceling mGetAllRepairOrderExcludedAsyncTask");
                mGetAllRepairOrderExcludedAsyncTask.cancel(true);
                // Hide the dialog progress bar
                if (mBaseActivityCallback != null) {
                    mBaseActivityCallback.hideProgressDialog(TAG);
                }
            } else {
                A35Log.v(TAG, "mGetAllRepairOrderExcludedAsyncTask was not running");
            }
            // Set it to null
            A35Log.v(TAG, "Setting mGetAllRepairOrderExcludedAsyncTask to null");
            mGetAllRepairOrderExcludedAsyncTask = null;
        } else {
            A35Log.v(TAG, "mGetAllRepairOrderExcludedAsyncTask was null already");
        }
    }

    /**
     * Reads the remembered credentials on every call, so each MP1 load uses the current stored
     * values. The constructor order is dealer ID, username, password, client ID, shop ID.
     */
    private RepairOrdersRequestUserInfoModelMP1 frameDataForMP1() {
        String username = APSharedPreference.getRememberUsername(getActivity());
        String password = APSharedPreference.getRememberPassword(getActivity());
        int clientId = APSharedPreference.getRememberClientId(getActivity());
        String dealerId = APSharedPreference.getRememberDealerId(getActivity());
        int shopId = APSharedPreference.getRememberShopId(getActivity());
        RepairOrdersRequestUserInfoModelMP1 userInfo;

        userInfo = new RepairOrdersRequestUserInfoModelMP1(dealerId, username, password, clientId, shopId);

        return userInfo;
    }

    /**
     * Unlike the MP2 loader, this has no early return for a temporary list; every call starts a
     * new request with the "Open" status.
     */
    private void loadAllAlbumsMP1(final boolean useBusyDialog) {
        A35Log.v(TAG, "loadMyAlbums");
        // Show the busy dialog
        showBusyIndicator(true, useBusyDialog);

        mGetMyRepairOrderAsyncTask = new APIAsyncTaskMP1<>(
                new RepairOrdersRequestModelMP1(frameDataForMP1(),
                        roStatus, false, false),
                RepairOrdersResponseModelListMP1.class,
                getActivity(),
                new IAsyncTaskListener<RepairOrdersResponseModelListMP1>() {
                    @Override
                    public void onSuccess(RepairOrdersResponseModelListMP1 listRepairOrders) {
                        forceReload = false;

                        A35Log.v(TAG, "onSuccess() returned: " + (listRepairOrders == null ? "0" : String.valueOf(listRepairOrders.size()) + " results"));
                        showBusyIndicator(false, useBusyDialog);
                        // Replaces the full list; the search copies made in callSearchForMP1 are
                        // derived from this field.
                        repairOrdersResponseModelMP1s = listRepairOrders;
                        getAlbumListAdapter().swapListMP1(repairOrdersResponseModelMP1s);

                        if (listRepairOrders.size() < 1) {
                            showNoResults(true);
                        } else {
                            showNoResults(false);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        forceReload = false;

                        A35Log.e(TAG, errorMessage);
                        showBusyIndicator(false, useBusyDialog);
                        // The no-results message appears only when nothing was loaded before, so a
                        // previously loaded list stays usable after a failed refresh.
                        if (repairOrdersResponseModelMP1s.isEmpty()) {
                            showNoResults(true);
                        }
                        if (mBaseActivityCallback != null) {
                            mBaseActivityCallback.showDialogMessage(
                                    getString(R.string.error),
                                    getString(R.string.error_unable_to_load_my_albums));
                        }
                    }
                });
        mGetMyRepairOrderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Mirrors the MP2 cancel: a finished task also gets cancel(true), the progress dialog is
     * hidden, and the field is cleared.
     */
    private void cancelGetMyRepairOrdersThreadIfActiveMP1() {
        A35Log.v(TAG, "cancelThreadsIfActive()");
        // If Active Async Task Exists, Cancel it
        if (mGetMyRepairOrderAsyncTask != null) {
            if (!mGetMyRepairOrderAsyncTask.isCancelled()) {
                A35Log.v(TAG, "Canceling mGetMyRepairOrderAsyncTask");
                mGetMyRepairOrderAsyncTask.cancel(true);
                // Hide the dialog progress bar
                if (mBaseActivityCallback != null) {
                    mBaseActivityCallback.hideProgressDialog(TAG);
                }
            } else {
                A35Log.v(TAG, "mGetMyRepairOrderAsyncTask was not running");
            }
            // Set it to null
            A35Log.v(TAG, "Setting mGetMyRepairOrderAsyncTask to null");
            mGetMyRepairOrderAsyncTask = null;
        } else {
            A35Log.v(TAG, "mGetMyRepairOrderAsyncTask was null already");
        }
    }

    /**
     * Start Activity - View Media For Selected Album
     *
     * @param selectedRepairOrderModel - Model Of Selected Album
     */
    private void startViewMediaForAlbumActivity(BaseRepairOrderModel selectedRepairOrderModel) {
        // The album reaches the next activity through a static field rather than intent extras, so
        // it must be set before startActivity.
        ViewAlbumMediaActivity.selectedRepairOrderModel = selectedRepairOrderModel;
        getActivity().startActivity(new Intent(getActivity(), ViewAlbumMediaActivity.class));
    }

    private void startViewMediaForAlbumActivityMP1(RepairOrdersResponseModelMP1 selectedRepairOrderModelMP1, View view) {

        // Only an album with a positive repair order ID is opened; otherwise a snackbar anchored
        // on the clicked row explains that there is no media.
        if (selectedRepairOrderModelMP1 != null && selectedRepairOrderModelMP1.getRepairOrderID() > 0) {
            ViewAlbumMediaActivity.selectedRepairOrderModelMP1 = selectedRepairOrderModelMP1;
            getActivity().startActivity(new Intent(getActivity(), ViewAlbumMediaActivity.class));
        } else {
            String message = getResources().getString(R.string.snackbar_message_there_is_no_media_for_this_ro);
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }

    }

    @Override
    public void showAddAlbumPopup() {
        A35Log.v(TAG, "showAddAlbumPopup");

        mAddAlbumDialog = new Dialog(getActivity());
        mAddAlbumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAddAlbumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mAddAlbumDialog.setContentView(R.layout.popup_add_album);
        mAddAlbumDialog.show();

        final EditText txtRoOrVinEntry   = (EditText) mAddAlbumDialog.findViewById(R.id.txtRoOrVinEntry);
        final Button btnEnter              = (Button) mAddAlbumDialog.findViewById(R.id.btnEnter);
        final Button btnCancel             = (Button) mAddAlbumDialog.findViewById(R.id.btnCancel);

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before newlines become spaces, so "  123\n45 " becomes "123 45". A blank
                // entry gets an error dialog and leaves the popup open.
                String RoOrVin = txtRoOrVinEntry.getText().toString().trim().replaceAll("\n", " ");
                if (RoOrVin.isEmpty()) {
                    mBaseActivityCallback.showDialogMessage(
                            getString(R.string.error),
                            getString(R.string.dialog_message_cannot_supply_blank_ro_or_vin));
                } else {
                    // The entered text, which may be an RO or a VIN, is passed on as the album
                    // identifier.
                    showAddMediaPopup(RoOrVin);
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
        
    private void showAddMediaPopup(final String repairOrderId) {
        A35Log.v(TAG, "showAddMediaPopup");

        mAddMediaDialog = new Dialog(getActivity());
        mAddMediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAddMediaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mAddMediaDialog.setContentView(R.layout.popup_add_media);
        mAddMediaDialog.show();

        TextView txtAddMediaHeader     = (TextView) mAddMediaDialog.findViewById(R.id.txtAddMediaHeader);
        TextView txtVin                = (TextView) mAddMediaDialog.findViewById(R.id.txtVin);
        // The header shows the entered text; the VIN line is hidden because the entry may already
        // be the VIN.
        txtAddMediaHeader.setText(repairOrderId);
        txtVin.setVisibility(View.GONE);

        final Button btnAddNewMedia      = (Button) mAddMediaDialog.findViewById(R.id.btnAddNewMedia);
        final Button btnAddExistingMedia = (Button) mAddMediaDialog.findViewById(R.id.btnAddExistingMedia);
        final Button btnCancel           = (Button) mAddMediaDialog.findViewById(R.id.btnCancel);

        btnAddNewMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCaptureMediaActivity(repairOrderId);
                // startActivity only queues the launch, and the new activity starts after this
                // handler returns, so the flag set just after it is already in place.
                CaptureMediaActivity.isOfflineAlbum = true;
                mAddMediaDialog.dismiss();
            }
        });

        btnAddExistingMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking existing media does not set CaptureMediaActivity's offline flag.
                launchCameraRollActivity(repairOrderId);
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

    private void launchCameraRollActivity(String RoOrVin){
        Intent intent = new Intent(getActivity(), CameraRollActivity.class);
        // The extra key says repair order ID, but the value is whatever RO or VIN text was
        // entered.
        intent.putExtra("keyRepairOrderId", RoOrVin);
        startActivity(intent);
    }

    private void launchCaptureMediaActivity(String RoOrVin){
        Intent intent = new Intent(getContext(), CaptureMediaActivity.class);
        intent.putExtra("keyRepairOrderId", RoOrVin);
        startActivity(intent);
    }

    /**
     * Called when connectivity returns; it is a no-op for the lists when no offline albums were
     * loaded.
     */
    private void updateAlbumsBackOnline(){
        if (!getOfflineRepairOrderModelList().isEmpty()){
            // Offline albums are removed by their flag, because a search may have replaced the
            // displayed list with a filtered copy in which they are not at the head. The cache
            // list is cleaned too, since loadOfflineAlbums may have inserted them into it.
            removeOfflineAlbums(getDisplayedRepairOrderModelList());
            removeOfflineAlbums(ElviMexCache.getAllRepairOrderModelList());

            // Nulling lets the getter build a fresh empty list the next time it is needed.
            mOfflineRepairOrderModels = null;
        }

        if (mDisplayedRepairOrderModels.isEmpty())
            showNoResults(true);
        // The adapter holds the same list objects, so a redraw is enough to show the removals.
        getAlbumListAdapter().notifyDataSetChanged();
    }

    /**
     * Removes through the iterator; removing inside a for-each loop would throw
     * ConcurrentModificationException.
     */
    private void removeOfflineAlbums(ArrayList<BaseRepairOrderModel> albums) {
        Iterator<BaseRepairOrderModel> iterator = albums.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getIsOfflineAlbum())
                iterator.remove();
        }
    }
    
    /**
     * Runs on each offline resume, connectivity loss, refresh and update event, so it first drops
     * offline albums inserted by an earlier call; otherwise they would pile up. Matches are
     * collected in one pass and removed in a second to avoid changing the list while iterating it.
     */
    private void loadOfflineAlbums(){
        ArrayList<BaseRepairOrderModel> tempToRemoveOfflineRepairOrderModels = new ArrayList<>();
        for (BaseRepairOrderModel item : getDisplayedRepairOrderModelList()){
            if (item.getIsOfflineAlbum())
                tempToRemoveOfflineRepairOrderModels.add(item);
        }

        for (BaseRepairOrderModel item : tempToRemoveOfflineRepairOrderModels){
            getDisplayedRepairOrderModelList().remove(item);
        }

        // Empties the old list object before the field is pointed at a new one.
        getOfflineRepairOrderModelList().clear();

        // The field now points at the newly loaded albums. updateAlbumsBackOnline later strips
        // them from the displayed list by their offline flag.
        mOfflineRepairOrderModels = AlbumDataContext.getAlbums(getContext());
        for (BaseRepairOrderModel offlineAlbum : mOfflineRepairOrderModels){
            offlineAlbum.setIsOfflineAlbum(true);
            // Each insert goes to index 0, which reverses the loaded order. For example, loaded
            // [A, B, C] ends up at the head as C, B, A.
            mDisplayedRepairOrderModels.add(0, offlineAlbum);
        }

        // Only hides the empty message; an empty result leaves the message as it was.
        if (!mDisplayedRepairOrderModels.isEmpty()){
            showNoResults(false);
        }
        getAlbumListAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSearchTextChanged(final String searchText) {
        // Search events can arrive while the fragment is detached; getString and findViewById
        // below need an attached activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // Filtering builds a new list, so the source list, either the pager's temporary list or
        // the cache, is never shortened by a search.
        if (loginSelection.trim().equalsIgnoreCase("MP2")) {
            ArrayList<BaseRepairOrderModel> filteredModel = new ArrayList<>();

            // Empty or null text copies the whole source, which restores the full list after a
            // search.
            if (null == searchText || searchText.length() == 0) {
                // Empty search text shows all albums
                if (ViewAlbumPageViewerFragment.mTempAllAlbumsList != null) {
                    for(BaseRepairOrderModel album : ViewAlbumPageViewerFragment.mTempAllAlbumsList){
                        filteredModel.add(album);
                    }
                } else {
                    for (BaseRepairOrderModel item : ElviMexCache.getAllRepairOrderModelList()) {
                        filteredModel.add(item);
                    }
                }

                mDisplayedRepairOrderModels = filteredModel;
            } else {
                // Keep albums whose RO number or VIN match the search text
                filteredModel.clear();
                if (ViewAlbumPageViewerFragment.mTempAllAlbumsList != null) {
                    for (BaseRepairOrderModel album : ViewAlbumPageViewerFragment.mTempAllAlbumsList ) {
                        if (album.getDMSRepairOrderNumber() != null
                                && album.getDMSRepairOrderNumber().toLowerCase().contains(searchText.toLowerCase()) ){
                            filteredModel.add(album);
                        } else if (album.getVIN() != null
                                && album.getVIN().toLowerCase().contains(searchText.toLowerCase())) {
                            filteredModel.add(album);
                        } else {
                            // Remove any item that wont appear in the search results
                            //  Mark it as non-selected
                            album.setIsSelected(false);
                        }
                    }
                } else {
                    for (BaseRepairOrderModel item : ElviMexCache.getAllRepairOrderModelList()) {
                        if (item.getDMSRepairOrderNumber() != null
                                && item.getDMSRepairOrderNumber().toLowerCase().contains(searchText.toLowerCase()) ) {
                            filteredModel.add(item);
                        }else if (item.getVIN() != null
                                && item.getVIN().toLowerCase().contains(searchText.toLowerCase())) {
                            filteredModel.add(item);
                        } else
                            // Remove any item that wont appear in the search results
                            //  Mark it as non-selected
                            item.setIsSelected(false);
                    }
                }
            }

            mDisplayedRepairOrderModels = filteredModel;

            //if search results are 0, update message
            if (filteredModel.size() == 0) {
                showNoResults(true);
                // While choosing an album for offline use, the empty message is replaced with a
                // prompt to refine the search.
                if (SelectAlbumActivity.isSelectingForOfflineAlbum) {
                    if (null == txtAllAlbumsPullToRefresh) {
                        txtAllAlbumsPullToRefresh = (TextView) getActivity().findViewById(R.id.txtAllAlbumsPullToRefresh);
                    }
                    if (txtAllAlbumsPullToRefresh != null)
                        txtAllAlbumsPullToRefresh.setText(R.string.no_results_refine_search_above);
                }
            }

            // The list, the search term and then a redraw are applied in that order, so the
            // adapter draws the filtered list with the current term.
            getAlbumListAdapter().swapList(mDisplayedRepairOrderModels);
            getAlbumListAdapter().swapSearchTerm(searchText);
            getAlbumListAdapter().notifyDataSetChanged();
        } else {
            callSearchForMP1(searchText);
        }
    }

    /**
     * Always filters the full MP1 list and never writes the result back, so each search starts
     * from all loaded albums. Matching and deselection work as on the MP2 path.
     */
    private void callSearchForMP1(final String searchText) {
        ArrayList<RepairOrdersResponseModelMP1> filteredModelMP1 = new ArrayList<>();

        if (null == searchText || searchText.length() == 0) {
            // Empty search text shows all albums
            for (RepairOrdersResponseModelMP1 item : getDisplayedRepairOrderModelListMP1()) {
                filteredModelMP1.add(item);
            }
        } else {
            // Keep albums whose RO number or VIN match the search text
            filteredModelMP1.clear();
            for (RepairOrdersResponseModelMP1 item : getDisplayedRepairOrderModelListMP1()) {
                if ((item.getDmsRepairOrderNumber() != null) && (item.getDmsRepairOrderNumber().toLowerCase().contains(searchText.toLowerCase()))) {
                    filteredModelMP1.add(item);
                } else if ((item.getVIN() != null) && item.getVIN().toLowerCase().contains(searchText.toLowerCase())) {
                    filteredModelMP1.add(item);
                } else {
                    // Remove any item that wont appear in the search results
                    //  Mark it as non-selected
                    item.setSelected(false);
                }
            }
        }

        //if search results are 0, update message
        if (filteredModelMP1.size() == 0) {
            showNoResults(true);
            if (SelectAlbumActivity.isSelectingForOfflineAlbum) {
                if (null == txtAllAlbumsPullToRefresh) {
                    txtAllAlbumsPullToRefresh = (TextView) getActivity().findViewById(R.id.txtAllAlbumsPullToRefresh);
                }
                if (txtAllAlbumsPullToRefresh != null)
                    txtAllAlbumsPullToRefresh.setText(getString(R.string.no_results_refine_search_above));
            }
        }

        getAlbumListAdapter().swapListMP1(filteredModelMP1);
        getAlbumListAdapter().swapSearchTerm(searchText);
        getAlbumListAdapter().notifyDataSetChanged();

    }

    //region User Events

    @Subscribe
    public void onMyAlbumItemSelectionChanged(MyAlbumItemSelectionChangedEvent event) {
        for (BaseRepairOrderModel model : mDisplayedRepairOrderModels) {
            if (model.getID().equals(event.getSelectedRepairOrderModel().getID())) {
                model.setIsSelected(event.getIsSelected());
            }
        }

        getAlbumListAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void onMyAlbumItemLongClicked(MyAlbumItemLongClickedEvent event) {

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
        // Close the multi select
        if (!event.getIsSelected()) {
            getAlbumListAdapter().mMultiSelectIsEnabled = false;
            // Set all items to not selected
            for (BaseRepairOrderModel model : mDisplayedRepairOrderModels) {
                model.setIsSelected(false);
            }
        } else {
            getAlbumListAdapter().mMultiSelectIsEnabled = true;
        }

        getAlbumListAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void onRefreshUI(RefreshUIEvent event) {
        // Only redraws; no list is reloaded.
        getAlbumListAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void onInternetChanged(InternetChangedEvent internetChangedEvent) {
        // Otto delivers on the thread that posted, so the list changes are moved to the UI thread.
        // This runs on the MP1 path too.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ElviMexCache.getIsOnline())
                    updateAlbumsBackOnline();
                else {
                    // Going offline loads the local albums and stops any running spinner, since no
                    // server task will finish to stop it.
                    loadOfflineAlbums();
                    if (srlViewAllAlbums != null) {
                        // Disable the busy indicator
                        if (srlViewAllAlbums.isRefreshing())
                            srlViewAllAlbums.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Subscribe
    public void onUpdateOfflineAlbumsEvent(UpdateOfflineAlbumsEvent event){
        // Reloads local albums, replacing any offline albums inserted earlier.
        loadOfflineAlbums();
    }

    @Subscribe
    public void onReloadDataFromServer(ReloadDataFromServerEvent event) {
        // Ignored when the fragment is not attached, since the load needs the activity and string
        // resources. The reload always takes the MP2 server path with the progress dialog.
        if (!this.isAdded()) return;
        loadAllAlbums(true);
    }

    //endregion

}
