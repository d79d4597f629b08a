package com.elvimex.mpi.elvimex.fragments;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.activities.CameraRollActivity;
import com.elvimex.mpi.elvimex.activities.CaptureMediaActivity;
import com.elvimex.mpi.elvimex.activities.SelectAlbumActivity;
import com.elvimex.mpi.elvimex.adapters.ViewAlbumsViewPageAdaptor;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTask;
import com.elvimex.mpi.elvimex.apis.requests.DeleteRepairOrderRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.GetAllRepairOrderExcludedRequestModel;
import com.elvimex.mpi.elvimex.apis.responses.DeleteRepairOrderResponseModel;
import com.elvimex.mpi.elvimex.apis.responses.GetAllRepairOrderExcludedResponseModel;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.AlbumDataContext;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.ClearSearchEvent;
import com.elvimex.mpi.elvimex.events.MultiSelectChangedEvent;
import com.elvimex.mpi.elvimex.events.RefreshUIEvent;
import com.elvimex.mpi.elvimex.events.ShowSelectEvent;
import com.elvimex.mpi.elvimex.events.UpdateOfflineAlbumsEvent;
import com.elvimex.mpi.elvimex.interfaces.IAddOfflineListener;
import com.elvimex.mpi.elvimex.interfaces.IAsyncTaskListener;
import com.elvimex.mpi.elvimex.interfaces.IDrawerActivityCallback;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.Globals;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The container for full page swiping between the "My Albums" and "All Albums" view pages.
 * The detailed logic of managing ROs appears in its two sub components:
 * {@link ViewMyAlbumsFragment} and {@link ViewAllAlbumsFragment}.
 * This fragment handles the search bar, the menu, VIN scanning and album deletion shared by both pages.
 */
@SuppressWarnings("all")
public class ViewAlbumPageViewerFragment
        extends BaseFragment {

    /**
     * Set to true while an album is being picked for a result; hides the overflow menu.
     */
    public static boolean isSelectingAlbumForResult;


    /**
     * Query put into the search bar when it is set up.
     */
    public static String repairOrderQuery;

    /**
     * Stores a temporary copy of all albums loaded online, used for searching.
     */
    public static ArrayList<BaseRepairOrderModel> mTempAllAlbumsList;
    public static boolean mMultiSelectIsEnabled;
    /**
     * Static, so the last shown page survives this fragment instance. It is saved in onPause and
     * restored in setPageViewerPagesForDisplay.
     */
    private static int mPreviousPagerPosition;
    /**
     * Stores the last scanned VIN for searching the online albums.
     */
    private String mScanResult;
    private MenuItem mAdd;
    private MenuItem mVinScan;
    private MenuItem mMenuItemDelete;
    private MenuItem mMenuItemOverflow;
    private MenuItem mMenuSelect;
    private MenuItem mMenuUnselect;
    private ViewPager vpViewAlbums;
    private PagerTabStrip ptsViewAlbums;
    private ArrayList<BaseFragment> mPageViewerFragmentList;
    private ViewAllAlbumsFragment mViewAllAlbumsFragment;
    private ViewMyAlbumsFragment mViewMyAlbumsFragment;
    private BaseFragment mSelectedFragment;
    private ViewAlbumsViewPageAdaptor mViewAlbumsViewPageAdaptor;
    private SearchView mSearchView;
    private String mSearchTerm;
    private IDrawerActivityCallback mBaseActivityCallback;

    private Dialog mAddMediaDialog;
    private Dialog mNotFoundDialog;
    private APIAsyncTask<GetAllRepairOrderExcludedRequestModel, GetAllRepairOrderExcludedResponseModel> mGetAllRepairOrderExcludedAsyncTask;
    private APIAsyncTask<DeleteRepairOrderRequestModel, DeleteRepairOrderResponseModel> mDeleteRepairOrderAsyncTask;

    /**
     * Set to true when an album is deleted from the local database while offline. Is checked
     * to trigger updates to offline album list.
     */
    private boolean mDoUpdateOfflineAlbums = false;

    /**
     * Returns/creates an instance of ViewAllAlbumsFragment.
     *
     * @return An instance of ViewAllAlbumsFragment
     */
    private ViewAllAlbumsFragment getViewAllAlbumsFragment() {
        // Created once and reused. The reference is cleared in releaseFragmentResources.
        if (mViewAllAlbumsFragment == null) {
            mViewAllAlbumsFragment = new ViewAllAlbumsFragment();
        }
        return mViewAllAlbumsFragment;
    }

    /**
     * Returns/creates an instance of ViewMyAlbumsFragment.
     *
     * @return An instance of ViewMyAlbumsFragment
     */
    private ViewMyAlbumsFragment getViewMyAlbumsFragment() {
        if (mViewMyAlbumsFragment == null) {
            mViewMyAlbumsFragment = new ViewMyAlbumsFragment();
        }
        return mViewMyAlbumsFragment;
    }

    /**
     * Returns/creates the array list of ViewMyAlbumsFragment and ViewAllAlbumsFragment.
     *
     * @return A list of ViewMyAlbumsFragment and ViewAllAlbumsFragment
     */
    private ArrayList<BaseFragment> getPageViewerFragmentList() {
        if (mPageViewerFragmentList == null) {
            A35Log.v(TAG, "creating new array of fragments");
            mPageViewerFragmentList = new ArrayList<>();
            // Order is fixed: index 0 is My Albums and index 1 is All Albums. onPageSelected maps
            // the pager index into this list, and getNumberOfSelectedItems treats page 0 as My
            // Albums.
            mPageViewerFragmentList.add(getViewMyAlbumsFragment());
            mPageViewerFragmentList.add(getViewAllAlbumsFragment());
        }
        return mPageViewerFragmentList;
    }

    /**
     * Initializes the view pager adaptor with a list of ViewMyAlbumsFragment and ViewAllAlbumsFragment
     *
     * @return An instance of ViewAlbumsViewPageAdaptor.
     */
    private ViewAlbumsViewPageAdaptor getViewPagerAdapter() {
        if (mViewAlbumsViewPageAdaptor == null) {
            // Uses the child fragment manager, so the two pages are nested inside this fragment.
            // The adaptor is built once and reused on every resume until onDestroy.
            mViewAlbumsViewPageAdaptor = new ViewAlbumsViewPageAdaptor(
                    getContext(),
                    getChildFragmentManager(),
                    getPageViewerFragmentList());
        }
        return mViewAlbumsViewPageAdaptor;
    }

    @Override
    public String getTitle() {
        return this.getString(getTitleResourceId());
    }

    /**
     * Binds the views and the search bar, then sets up the view pager pages.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncUI();
        // syncUI must run first because it binds vpViewAlbums. Without it,
        // setPageViewerPagesForDisplay returns early on a null pager.
        setPageViewerPagesForDisplay();
    }

    /**
     * Hides the search bar, cancels a running delete and remembers the current page.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Each resume creates a new SearchView in the activity's shared toolbar, replacing the
        // previous custom view. This one is hidden when the fragment is paused.
        mSearchView.setVisibility(View.GONE);
        cancelDeleteRepairOrderThreadIfActive();
        // The pager position is read here and restored by setCurrentItem on the next onResume.
        mPreviousPagerPosition = vpViewAlbums.getCurrentItem();
    }

    /**
     * Binds to the parent Context to interact with any needed Activity methods in Activity
     * IBaseActivityCallbacks
     *
     * @param context The parent Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the context does not implement the interface, the cast throws, only a log is
            // written, and mBaseActivityCallback stays null.
            mBaseActivityCallback = (IDrawerActivityCallback) context;
        } catch (Exception ex) {
            A35Log.e(TAG, "Parent Context does not implement IBaseActivityCallbacks");
        }
    }

    /**
     * Releases the reference to the parent activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mBaseActivityCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        A35Log.v(TAG, "onCreateView");

        // Keep this fragment instance across configuration changes
        setRetainInstance(true);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_view_albums_page_viewer, container, false);
    }

    /**
     * Cancels a running album fetch and releases the page fragments, the adaptor and the static
     * temporary album list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGetAllRepairOrderExcludedAsyncTask != null) {
            mGetAllRepairOrderExcludedAsyncTask.cancel(false);
        }
        releaseFragmentResources();
    }

    /**
     * Instantiate and set the menu bar.
     *
     * @param menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_view_album_page_viewer, menu);
        super.onCreateOptionsMenu(menu, inflater);

        mMenuItemDelete = menu.findItem(R.id.action_view_albums_delete);
        mMenuItemOverflow = menu.findItem(R.id.menu_action_overflow);
        mMenuSelect = menu.findItem(R.id.action_view_albums_select);
        mMenuUnselect = menu.findItem(R.id.action_view_albums_unselect);

        mVinScan = menu.findItem(R.id.action_vin_reader);
        mAdd = menu.findItem(R.id.action_add);

        // Add, VIN scan and select are shown only when the remembered login selection equals
        // "MP2", ignoring case. Otherwise the overflow menu is hidden too.
        if (APSharedPreference.getRememberLoginSelection(this.getActivity()).equalsIgnoreCase("MP2")) {
            mVinScan.setVisible(true);
            mAdd.setVisible(true);
            // The static multi-select flag lets a recreated menu come back in the same mode.
            mMenuUnselect.setVisible(mMultiSelectIsEnabled);
            mMenuSelect.setVisible(!mMultiSelectIsEnabled);
            mMenuItemDelete.setVisible(mMultiSelectIsEnabled);
        } else {

            mVinScan.setVisible(false);
            mAdd.setVisible(false);
            mMenuSelect.setVisible(false);
            mMenuUnselect.setVisible(false);
            mMenuItemDelete.setVisible(false);
            mMenuItemOverflow.setVisible(false);
        }
        // don't show the overflow menu while selecting an album
        if (isSelectingAlbumForResult) {
            mMenuItemOverflow.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:

                // Online: load all albums and let the user select one
                if (ElviMexCache.getIsOnline()) {
                    showBusyIndicator(true);

                    loadAllAlbumsAndSearch(false);


                } else {
                    // add offline album.
                    ((IAddOfflineListener) mSelectedFragment).showAddAlbumPopup();
                }

                break;

            case R.id.action_view_albums_delete:
                // delete the selected album(s)
                if (getNumberOfSelectedItems() == 0) {
                    Toast.makeText(getContext(), R.string.toast_no_album_selected, Toast.LENGTH_SHORT).show();
                    return true;
                }

                deleteSelectedAlbums();

                break;
            case R.id.action_view_albums_select:
                // check the boxes and show delete menu item
                APBusProvider.post(new MultiSelectChangedEvent(true, true));
                break;
            case R.id.action_view_albums_unselect:
                // hide the checkboxes and delete button and show the select view
                APBusProvider.post(new MultiSelectChangedEvent(false, true));
                break;
            case R.id.action_vin_reader:

                startScanning();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the result of the VIN scan and of the album selection, and shows the AddMediaPopup.
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                // Contents are null when the scan is cancelled or reads nothing, which leads to
                // the toast below.
                if (scanResult.getContents() != null) {
                    // handle un-empty scan result
                    mScanResult = scanResult.getContents();
                    // The cached album list is searched first. The online search runs only when
                    // the VIN is not found there. mScanResult is kept so the async callback can
                    // search with it.
                    BaseRepairOrderModel model = searchAlbumsForVin(mScanResult, ElviMexCache.getAllRepairOrderModelList());
                    if (model != null) {
                        showAddMediaPopup(model.getVIN(), model.getID(), false);
                    } else {
                        // call online search
                        loadAllAlbumsAndSearch(true);
                    }
                } else {
                    // handle empty scan result
                    Toast.makeText(getActivity(), R.string.toast_unable_to_scan, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == Globals.REQUEST_CODES.SELECT_ALBUM) {
            if (intent != null) {
                // result of the album selected in SelectAlbumActivity
                isSelectingAlbumForResult = false;
                // Same extra keys that this fragment uses when it launches CameraRollActivity and
                // CaptureMediaActivity.
                String repairOrderId = intent.getStringExtra("keyRepairOrderId");
                String vin = intent.getStringExtra("keyVin");
                showAddMediaPopup(vin, repairOrderId, false);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Passes changes of the search text to both album pages.
     *
     * @param sv
     */
    private void searchView_onQueryText(SearchView sv) {

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Empty text is turned into null so that "no search" has one value. A cleared bar
                // then compares equal to an unset term and does not refilter both pages again.
                String oldSearchTerm = !TextUtils.isEmpty(newText) ? newText : null;

                // Skips repeated notifications that carry the same term, such as setQuery with
                // unchanged text. Only a real change reaches the two pages.
                if ((mSearchTerm == null) && (oldSearchTerm == null)) {
                    return true;
                } else if ((mSearchTerm != null) && (mSearchTerm.equals(oldSearchTerm))) {
                    return true;
                } else {
                    mSearchTerm = oldSearchTerm;
                }
                // Both pages are filtered, not only the visible one, so the other page already
                // shows the same filter after a swipe.
                getViewMyAlbumsFragment().onSearchTextChanged(mSearchTerm);
                getViewAllAlbumsFragment().onSearchTextChanged(mSearchTerm);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
    }

    private void vpViewAlbums_onPageChangeEvent() {
        if (vpViewAlbums == null) {
            A35Log.e(TAG, "vpViewAlbums = null");
            return;
        }
        vpViewAlbums.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The index maps into getPageViewerFragmentList, so 0 selects My Albums and 1
                // selects All Albums.
                mSelectedFragment = getPageViewerFragmentList().get(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Sets the adaptor on the view pager and restores the previously shown page.
     */
    private void setPageViewerPagesForDisplay() {
        if (vpViewAlbums == null) {
            A35Log.v(TAG, "vpViewAlbums = null");
            return;
        }
        A35Log.v(TAG, "setPageViewerPagesForDisplay");
        // With only two pages, a limit of 1 keeps both page fragments alive while either one is
        // shown.
        vpViewAlbums.setOffscreenPageLimit(1);
        vpViewAlbums.setAdapter(getViewPagerAdapter());

        // mSelectedFragment falls back to the first page only when no page has been selected yet.
        vpViewAlbums.setCurrentItem(mPreviousPagerPosition);
        if (mSelectedFragment == null) {
            mSelectedFragment = getPageViewerFragmentList().get(0);
        }
    }

    public void syncUI() {
        A35Log.v(TAG, "syncUI");
        // Views are looked up in the activity, so the fragment's layout must already be attached.
        vpViewAlbums = (ViewPager) getActivity().findViewById(R.id.vpViewAlbums);
        ptsViewAlbums = (PagerTabStrip) getActivity().findViewById(R.id.ptsViewAlbums);
        ptsViewAlbums.setTabIndicatorColor(getActivity().getResources().getColor(R.color.colorAccent));
        
        // Bind OnPageChangeEvents here
        vpViewAlbums_onPageChangeEvent();

        // A direct cast here throws if the activity does not implement IDrawerActivityCallback.
        // onAttach only logs that case.
        mBaseActivityCallback = (IDrawerActivityCallback) getActivity();
        setupSearchView();
    }

    private void setupSearchView() {
        if (getActivity() == null) {
            return;
        }

        // search bar
        mSearchView = new SearchView(mBaseActivityCallback.getSupportToolBar().getThemedContext());
        mSearchView.setIconifiedByDefault(false);

        mBaseActivityCallback.getSupportToolBar().setCustomView(mSearchView);
        mBaseActivityCallback.getSupportToolBar().setDisplayShowCustomEnabled(true);
        mSearchView.setFocusable(false);

        // Relies on the platform SearchView containing a text view with the id
        // android:id/search_src_text.
        int id = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);

        TextView textView = (TextView) mSearchView.findViewById(id);
        textView.setHintTextColor(Color.GRAY);

        mSearchView.setQueryHint(getString(R.string.hint_ro_or_vin));
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        mSearchView.clearFocus();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // The listener is attached before repairOrderQuery is applied below. The preset query
        // therefore reaches both pages through onQueryTextChange once they are added (on the
        // first resume the pager has not added them yet; SelectAlbumActivity then filters them).
        searchView_onQueryText(mSearchView);

        if (repairOrderQuery != null) {
            // submit is false, so only the text changes and onQueryTextSubmit is not called.
            mSearchView.setQuery(repairOrderQuery, false);
        }
    }

    /**
     * A helper function to release fragment references and the static temporary album list.
     */
    private void releaseFragmentResources() {
        mViewAlbumsViewPageAdaptor = null;
        mViewAllAlbumsFragment = null;
        mViewMyAlbumsFragment = null;
        mPageViewerFragmentList = null;
        // The static list is cleared here so it does not outlive this fragment.
        mTempAllAlbumsList = null;
    }

    /**
     * Deletes the albums selected in the displayed list of ViewAllAlbumsFragment.
     * Albums still syncing are only deleted after confirming through a snackbar action.
     */
    private void deleteSelectedAlbums() {
        final List<BaseRepairOrderModel> removeDisplayedRepairOrderModelList = getViewAllAlbumsFragment().getDisplayedRepairOrderModelList();
        // Always walks the All Albums page's displayed list, whichever page is showing. Only
        // entries flagged as selected are deleted.
        for (final BaseRepairOrderModel model : removeDisplayedRepairOrderModelList) {
            // check if this model is selected?
            if (model.getIsSelected()) {
                // A syncing album is not deleted straight away. It is deleted only if the
                // snackbar's force-delete action is tapped before the long timeout; a dismissed
                // snackbar deletes nothing.
                if (model.getIsSyncing()) {
                    // the album is still syncing, ask before force deleting it
                    final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.snackbar_message_album_not_synced_yet) + " " + model.getVIN(), Snackbar.LENGTH_LONG);
                    String text = getString(R.string.snackbar_action_force_delete);
                    snackbar.setAction(text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v)

                        {
                            deleteAlbumModel(model);
                        }
                    });

                    snackbar.show();
                } else {
                    deleteAlbumModel(model);
                }
            }
        }

        // Refresh the offline album list after deletion.
        if (mDoUpdateOfflineAlbums) {
            APBusProvider.post(new UpdateOfflineAlbumsEvent());
            mDoUpdateOfflineAlbums = false;
        }
        // Multi-select mode ends right after the loop, even while force-delete snackbars are still
        // showing. Their actions keep their own model reference.
        APBusProvider.post(new MultiSelectChangedEvent(false, true));
    }

    /**
     * Remove the album out of cache and out of database.
     *
     * @param model The model to be deleted.
     */
    private void deleteAlbumModel(final BaseRepairOrderModel model) {
        boolean deleteFromInternal = true;
        if (model.getIsSyncing()) {
            // For a syncing album, the local media must be removed first. Deletion goes on only if
            // at least one media row was deleted. Zero rows leave the album marked as syncing and
            // fall through to the retry snackbar.
            deleteFromInternal = (MediaDataContext.deleteMediaForRepairOrderId(getActivity(), model.getID()) > 0);
            model.setIsSyncing(!deleteFromInternal);
        }

        if (deleteFromInternal) {

            mBaseActivityCallback.showProgressDialog(TAG, getString(R.string.progress_dialog_deleting_album_for_repair_order) + " " + model.getID());
            // Offline deletes run at once on this thread, so the progress dialog is hidden before
            // this branch returns.
            if (ElviMexCache.getIsOffline()) {
                // delete from the local database.
                if (AlbumDataContext.getRepairModelExistsForLocalDatabaseId(getContext(), model.getLocalDatabaseId())) {
                    AlbumDataContext.deleteAlbumByRepairOrderId(getContext(), model.getID());
                    MediaDataContext.deleteMediaForRepairOrderId(getContext(), model.getID());
                    mDoUpdateOfflineAlbums = true;
                }
                mBaseActivityCallback.hideProgressDialog(TAG);
            } else {
                // Post to server
                mDeleteRepairOrderAsyncTask = new APIAsyncTask<>(
                        new DeleteRepairOrderRequestModel(Integer.parseInt(model.getID())),
                        DeleteRepairOrderResponseModel.class,
                        getContext(),
                        new IAsyncTaskListener<DeleteRepairOrderResponseModel>() {
                            @Override
                            public void onSuccess(DeleteRepairOrderResponseModel responseObj) {
                                A35Log.v(TAG, "onSuccess()");
                                mBaseActivityCallback.hideProgressDialog(TAG);
                                // The album is removed from all three places. The All Albums list
                                // is the source of the model, so it is removed by identity. My
                                // Albums and the cache are matched by ID instead.
                                removeAlbumFromAllAlbums(model);
                                removeAlbumFromMyAlbums(model);
                                removeAlbumFromCache(model);
                                APBusProvider.post(new RefreshUIEvent());
                            }

                            @Override
                            public void onError(String errorMsg) {
                                A35Log.e(TAG, errorMsg);
                                mBaseActivityCallback.hideProgressDialog(TAG);

                                if (mBaseActivityCallback != null) {
                                    mBaseActivityCallback.showDialogMessage(
                                            getString(R.string.error),
                                            getString(R.string.dialog_message_error_deleting_album_please_try_again));
                                }
                            }
                        });
                mDeleteRepairOrderAsyncTask.execute();
            }
        } else {
            final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.snackbar_message_album_failed_to_delete_from_local_storage) + " " + model.getVIN(), Snackbar.LENGTH_LONG);
            String text = getString(R.string.snackbar_action_try_again);
            snackbar.setAction(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAlbumModel(model);
                }
            });
            snackbar.show();
        }
    }

    /**
     * Defines deleting an album (repairOrderModel) from the AllAlbums list.
     *
     * @param model The repairOrderModel which to be removed from all albums list.
     */
    private void removeAlbumFromAllAlbums(BaseRepairOrderModel model) {
        getViewAllAlbumsFragment().getDisplayedRepairOrderModelList().remove(model);
    }

    /**
     * Defines deleting an album (repairOrderModel) from the MyAlbums list.
     *
     * @param model The repairOrderModel which to be removed from my albums list.
     */
    private void removeAlbumFromMyAlbums(BaseRepairOrderModel model) {
        // Strategy: check if one model exists with the Id, remove this model.
        BaseRepairOrderModel mTargetRepairOrderModel = null;

        for (BaseRepairOrderModel fetchedRepairOrderModel : getViewMyAlbumsFragment().getDisplayedRepairOrderModelList()) {
            // TextUtils.equals is null-safe, so two null IDs count as a match. Only the first
            // matching entry is removed.
            if (TextUtils.equals(fetchedRepairOrderModel.getID(), model.getID())) {
                mTargetRepairOrderModel = fetchedRepairOrderModel;
                break;
            }
        }

        if (mTargetRepairOrderModel != null) {
            getViewMyAlbumsFragment().getDisplayedRepairOrderModelList().remove(mTargetRepairOrderModel);
        }
    }

    /**
     * Defines deleting an album (repairOrderModel) from the cache object that holds a list of
     * all album list.
     *
     * @param model The repairOrderModel which to be removed from cache.
     */
    private void removeAlbumFromCache(BaseRepairOrderModel model) {
        ArrayList<BaseRepairOrderModel> allRepairOrderModelList = ElviMexCache.getAllRepairOrderModelList();
        BaseRepairOrderModel deletedModel = null;
        for (BaseRepairOrderModel fetchedModel : allRepairOrderModelList) {
            if (!TextUtils.equals(fetchedModel.getID(), model.getID())) {
                continue;
            }
            deletedModel = fetchedModel;
            break;
        }
        if (deletedModel != null) {
            allRepairOrderModelList.remove(deletedModel);
            // The list is written back after the removal, so the cache holds the change whether or
            // not the getter handed out its own list.
            ElviMexCache.setAllRepairOrderModelList(allRepairOrderModelList);
        }
    }

    /**
     * Start scanning
     */
    private void startScanning() {
        A35Log.v(TAG, "startScanning");
        // forSupportFragment sends the scan result to this fragment's onActivityResult instead of
        // the activity's.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(ViewAlbumPageViewerFragment.this);
        integrator.initiateScan();
        // onActivityResult is the callback
    }

    /**
     * "SELECTING MODE" - switch between selecting and not selecting ROs
     *
     * @param shouldEnable        Enable the Multi Select Mode?
     * @param shouldUpdateToolbar Should the Fragment Toolbar be updated?
     */
    private void enableMultiSelectMode(boolean shouldEnable, boolean shouldUpdateToolbar) {
        // Static, so onCreateOptionsMenu can restore the mode. The menu items below are set in
        // onCreateOptionsMenu, so the menu must exist before a MultiSelectChangedEvent arrives.
        mMultiSelectIsEnabled = shouldEnable;
        if (mMultiSelectIsEnabled) {
            if (shouldUpdateToolbar)
                mBaseActivityCallback.setShowUpArrowInToolbar(true);
        } else {
            if (shouldUpdateToolbar)
                mBaseActivityCallback.setShowUpArrowInToolbar(false);
        }

        mMenuItemDelete.setVisible(mMultiSelectIsEnabled);
        mMenuUnselect.setVisible(mMultiSelectIsEnabled);
        mMenuSelect.setVisible(!mMultiSelectIsEnabled);
    }

    /**
     * Handles the back press or up arrow press
     *
     * @return If the event was consumed
     */
    private boolean handleBackOrUp() {
        A35Log.v(TAG, "onUpArrowSelected");
        if (mMultiSelectIsEnabled) {
            APBusProvider.post(new MultiSelectChangedEvent(false, true));
            return true;
        } else if (mSearchTerm != null && !mSearchTerm.isEmpty() || mSearchView.hasFocus()) {
            // The empty string is stored first so the listener, which turns "" into null, sees a
            // change from "" to null and refilters both pages; leaving the old term in place and
            // calling setQuery("") would do the same, but this also works when mSearchTerm already
            // equals the old text.
            mSearchTerm = "";
            mSearchView.setQuery(mSearchTerm, true);
            mSearchView.clearFocus();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the AddMediaPopup on the parent Activity
     *
     * @param vinScanResult The VIN of the album
     * @param roScanResult The RO of the album
     * @param shouldHideHeader Should the header text be hidden?
     */
    private void showAddMediaPopup(final String vinScanResult, final String roScanResult, boolean shouldHideHeader) {
        A35Log.v(TAG, "showAddMediaPopup");

        // A new dialog is made on every call. The field keeps only the latest one, which the
        // buttons dismiss.
        mAddMediaDialog = new Dialog(getActivity());
        mAddMediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAddMediaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAddMediaDialog.setContentView(R.layout.popup_add_media);
        mAddMediaDialog.show();

        // Find the texts and buttons in the dialog
        TextView txtAddMediaHeader = (TextView) mAddMediaDialog.findViewById(R.id.txtAddMediaHeader);

        if (shouldHideHeader) {
            txtAddMediaHeader.setVisibility(View.GONE);
        }
        // A null VIN switches the header to the RO wording, and the RO number is then shown in
        // place of the VIN.
        txtAddMediaHeader.setText(vinScanResult == null ? getString(R.string.album_exists_for_ro) : getString(R.string.album_exists_for_vin));

        TextView txtVin = (TextView) mAddMediaDialog.findViewById(R.id.txtVin);
        txtVin.setText(vinScanResult == null ? roScanResult : vinScanResult);

        Button btnAddNewMedia = (Button) mAddMediaDialog.findViewById(R.id.btnAddNewMedia);
        Button btnAddExistingMedia = (Button) mAddMediaDialog.findViewById(R.id.btnAddExistingMedia);
        Button btnCancel = (Button) mAddMediaDialog.findViewById(R.id.btnCancel);

        btnAddNewMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Argument order is (repairOrderId, vin), the reverse of this method's parameters.
                launchCaptureMediaActivity(roScanResult, vinScanResult);
                mAddMediaDialog.dismiss();
            }
        });

        btnAddExistingMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCameraRollActivity(roScanResult, vinScanResult);
                mAddMediaDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAddMediaDialog.dismiss();
            }
        });
    }

    /**
     * Draws the Not Found Popup on the parent Activity
     */
    private void showNotFoundPopup() {
        A35Log.v(TAG, "showNotFoundPopup");

        mNotFoundDialog = new Dialog(getActivity());
        mNotFoundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mNotFoundDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mNotFoundDialog.setContentView(R.layout.popup_not_found);
        mNotFoundDialog.show();

        Button btnClose = (Button) mNotFoundDialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNotFoundDialog.dismiss();
            }
        });

    }

    /**
     * Launch the CameraRoll Activity
     *
     * @param repairOrderId The repairOrderId
     * @param vin The VIN
     */
    private void launchCameraRollActivity(String repairOrderId, String vin) {
        Intent intent = new Intent(getActivity(), CameraRollActivity.class);
        intent.putExtra("keyRepairOrderId", repairOrderId);
        intent.putExtra("keyVin", vin);
        startActivity(intent);
    }

    /**
     * Launch the CaptureMedia Activity
     *
     * @param repairOrderId The repairOrderId
     * @param vin The VIN
     */
    private void launchCaptureMediaActivity(String repairOrderId, String vin) {
        Intent intent = new Intent(getContext(), CaptureMediaActivity.class);
        intent.putExtra("keyRepairOrderId", repairOrderId);
        intent.putExtra("keyVin", vin);
        startActivity(intent);
    }

    /**
     * Cancels the delete repair order task if one is active.
     */
    private void cancelDeleteRepairOrderThreadIfActive() {
        A35Log.v(TAG, "cancelDeleteRepairOrderThreadIfActive()");

        if (mDeleteRepairOrderAsyncTask != null) {
            // check if thread has been cancelled
            if (!mDeleteRepairOrderAsyncTask.isCancelled()) {
                A35Log.v(TAG, "Canceling mGetAllRepairOrderExcludedAsyncTask");
                // cancel(true) may interrupt the running task. The progress dialog shown before
                // the delete is hidden here.
                mDeleteRepairOrderAsyncTask.cancel(true);

                if (mBaseActivityCallback != null) {
                    mBaseActivityCallback.hideProgressDialog(TAG);
                }
            } else A35Log.v(TAG, "mDeleteRepairOrderAsyncTask was not running");

            A35Log.v(TAG, "Setting mDeleteRepairOrderAsyncTask to null");
            // Cleared, so a later pause finds no task to cancel.
            mDeleteRepairOrderAsyncTask = null;
        } else A35Log.v(TAG, "mDeleteRepairOrderAsyncTask was null already");
    }

    /**
     * Loads all albums online, then either searches them for the scanned VIN or lets the user
     * select an album. <br>
     * Need active network connection.
     *
     * @param isVinSearch is the intention procedure "VIN Search"?
     */
    private void loadAllAlbumsAndSearch(final boolean isVinSearch) {
        A35Log.v(TAG, "loadAllAlbumsAndSearch()");

        showBusyIndicator(true);
        // Fetch all albums
        mGetAllRepairOrderExcludedAsyncTask = new APIAsyncTask<>(
                new GetAllRepairOrderExcludedRequestModel(false, false),
                GetAllRepairOrderExcludedResponseModel.class,
                getContext(),
                new IAsyncTaskListener<GetAllRepairOrderExcludedResponseModel>() {
                    @Override
                    public void onSuccess(GetAllRepairOrderExcludedResponseModel responseModel) {

                        A35Log.v(TAG, "onSuccess() returned: " + (responseModel == null ? "0" : String.valueOf(responseModel.size())) + " results");

                        // hide busy indicator
                        showBusyIndicator(false);
                        // A null response becomes an empty list, so the VIN search and
                        // SelectAlbumActivity never see null. The field is static, so it can be
                        // reached without this instance.
                        mTempAllAlbumsList = responseModel == null ? new ArrayList<BaseRepairOrderModel>() : responseModel;

                        if (isVinSearch) {
                            // Reads mScanResult when the response arrives, so a scan made in the
                            // meantime is the one searched.
                            BaseRepairOrderModel model = searchAlbumsForVin(mScanResult, mTempAllAlbumsList);
                            if (model != null) {
                                showAddMediaPopup(model.getVIN(), model.getID(), false);
                            } else {
                                showNotFoundPopup();
                            }
                        } else {
                            Intent startSelectAlbumActivityIntent = new Intent(getActivity(), SelectAlbumActivity.class);
                            startActivityForResult(startSelectAlbumActivityIntent, Globals.REQUEST_CODES.SELECT_ALBUM);
                        }

                    }

                    @Override
                    public void onError(String errorMessage) {
                        A35Log.e(TAG, errorMessage);

                        //hide busy indicator
                        showBusyIndicator(false);
                        mBaseActivityCallback.showDialogMessage(
                                ViewAlbumPageViewerFragment.this.getString(R.string.error),
                                ViewAlbumPageViewerFragment.this.getString(R.string.dialog_message_failed_to_get_online_media_to_search));
                    }
                });

        // The thread pool executor runs this fetch alongside other AsyncTasks. The delete task
        // uses execute(), which runs tasks one at a time.
        mGetAllRepairOrderExcludedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Search RO by VIN number.
     *
     * @param vin        VIN number to search
     * @param searchList The collection used for searching the targets.
     * @return The discovered model by the input <code>vin </code> or <code>null</code> if
     *          discovery fails.
     */
    private BaseRepairOrderModel searchAlbumsForVin(String vin, ArrayList<BaseRepairOrderModel> searchList) {
        BaseRepairOrderModel result = null;
        for (int i = 0; i < searchList.size(); i++) {
            // Exact, case-sensitive match on the first album with that VIN. A null VIN never
            // matches.
            if (vin != null && vin.equals(searchList.get(i).getVIN())) {
                result = searchList.get(i);
                break;
            }
        }
        return result;
    }

    private void showBusyIndicator(boolean busy) {
        if (busy) {
            // Uses the same TAG-keyed progress dialog as album deletion.
            mBaseActivityCallback.showProgressDialog(TAG, getActivity().getString(R.string.searching_online_albums));
        } else {
            mBaseActivityCallback.hideProgressDialog(TAG);
        }
    }

    private int getNumberOfSelectedItems() {
       int selectedCounter = 0;
       if (vpViewAlbums != null) {
          // Page 0 is My Albums, following the order in getPageViewerFragmentList.
          if (vpViewAlbums.getCurrentItem() == 0) {
             for (int i = 0; i < getViewMyAlbumsFragment().getDisplayedRepairOrderModelList().size(); i++) {
                 BaseRepairOrderModel model = getViewMyAlbumsFragment().getDisplayedRepairOrderModelList().get(i);
                 if (model.getIsSelected()) {
                     selectedCounter++;
                 }
              }             
          } else {
             for (int i = 0; i < getViewAllAlbumsFragment().getDisplayedRepairOrderModelList().size(); i++) {
                 BaseRepairOrderModel model = getViewAllAlbumsFragment().getDisplayedRepairOrderModelList().get(i);
                 if (model.getIsSelected()) {
                     selectedCounter++;
                 }
              }
           }
      }
      return selectedCounter;
    }

    /**
     * Handles the clicks on up arrow
     */
    @Override
    public boolean onUpArrowSelected(boolean calledFromBackPress) {
        A35Log.v(TAG, "onUpArrowSelected");
        return handleBackOrUp();
    }

    /**
     * Handle the menu open icon
     */
    @Override
    public void onOpenDrawerIconSelected() {
        super.onOpenDrawerIconSelected();

        if (mSearchView != null && mSearchView.hasFocus()) {
            mSearchView.clearFocus();
        }
    }

    /**
     * Returns true if the back press was consumed.
     * Otherwise this method returns false.
     * @return Was the back press consumed?
     */
    @Override
    public boolean onBackPressed() {
        A35Log.v(TAG, "onUpArrowSelected");
        return handleBackOrUp();
    }

    @Override
    public int getTitleResourceId() {
        return R.string.fragment_title_view_albums;
    }

    // ==================== Bus Subscribing =====================================

    /**
     * Handles the request to toggle multi select mode
     *
     * @param multiSelectChangedEvent The multi select changed event
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onMultiSelectChanged(MultiSelectChangedEvent multiSelectChangedEvent) {
        A35Log.v(TAG, "enableMultiSelectMode");
        enableMultiSelectMode(multiSelectChangedEvent.getIsSelected(), multiSelectChangedEvent.getShouldUpdateToolbar());
    }

    /**
     * Handles the request to clear the search
     *
     * @param clearSearchEvent The clear search event
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onClearSearch(ClearSearchEvent clearSearchEvent) {
        A35Log.v(TAG, "clearSearch");
        // Only a non-empty term is cleared. The listener then turns "" into null and refilters
        // both pages.
        if (mSearchTerm != null && !mSearchTerm.isEmpty()) {
            mSearchTerm = "";
            mSearchView.setQuery(mSearchTerm, true);
            mSearchView.clearFocus();
        }
    }

    /**
     * handle show select event
     *
     * @param showSelectEvent The showselect event, that says show the select on the menu
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onShowSelect(ShowSelectEvent showSelectEvent) {
        // Null until onCreateOptionsMenu has run.
        if (mMenuSelect != null) {
            mMenuSelect.setVisible(showSelectEvent.getShowSelect());
        }
    }
}
