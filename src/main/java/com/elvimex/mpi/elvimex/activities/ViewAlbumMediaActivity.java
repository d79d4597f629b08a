/*
 * Shows one album's media in a grid and opens a viewer for a tapped item. onCreate reads the
 * remembered login selection and builds one grid adapter over both media lists, which it holds by
 * reference. onResume then runs the MP2 or MP1 load on the thread pool executor. Each load's
 * listener refills its list in place and shows or hides the empty text. onPause cancels any load
 * still in flight. A tap picks a viewer class from the media type and hands it the media through
 * static fields of BaseViewFullScreenMediaActivity.
 */
package com.elvimex.mpi.elvimex.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.adapters.MediaModelGridAdapter;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTask;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTaskMP1;
import com.elvimex.mpi.elvimex.apis.requests.GetMediaForVINRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.mp1.GetMediaForVINRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.responses.GetMediaForVINResponseModel;
import com.elvimex.mpi.elvimex.apis.responses.mp1.GetMediaForVINResponseModelMP1;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.decorators.GridSpacingItemDecoration;
import com.elvimex.mpi.elvimex.fragments.CameraRollFragment;
import com.elvimex.mpi.elvimex.interfaces.IAsyncTaskListener;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.models.mp1.MediaDetailMP1;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersResponseModelMP1;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;

import java.util.ArrayList;

/**
 * Shows the media of one album (repair order) in a grid; a tap opens the full screen viewer.
 * The album comes from the static fields set by the album fragments before this screen starts:
 * selectedRepairOrderModel for MP2, selectedRepairOrderModelMP1 for MP1. The media are loaded on
 * every resume, so a delete or move done in a viewer shows when it closes.
 */
public class ViewAlbumMediaActivity extends BaseActivity
        implements MediaModelGridAdapter.ItemSelectedListener
{
    private static final String TAG = "ap_" + ViewAlbumMediaActivity.class.getSimpleName();

    /**
     * Shared by the layout manager and the spacing decoration, so the grid always has four
     * columns.
     */
    private final int GRID_SPAN = 4;

    /**
     * Set by the caller before this screen starts. In MP2 mode it is read by setupToolbar,
     * loadMediaList and showMediaList, so it must be non-null before onCreate runs.
     */
    public static BaseRepairOrderModel selectedRepairOrderModel;
    /**
     * MP1 counterpart, read by setupToolbar, loadMediaListMP1 and startFullScreenMediaActivity; it
     * must be non-null in MP1 mode.
     */
    public static RepairOrdersResponseModelMP1 selectedRepairOrderModelMP1;

    /**
     * Only "MP2", matched ignoring case, selects the MP2 paths in this class; any other value
     * takes the MP1 paths.
     */
    private String mLoginSelection;
    private RecyclerView rvViewAlbumMedia;
    private TextView txtViewAlbumMediaEmpty;
    private MediaModelGridAdapter mMediaModelGridAdapter;
    /**
     * The adapter holds these two lists by reference; loads clear and refill them.
     */
    private ArrayList<MediaModel> mMediaModelList = new ArrayList<>();
    private ArrayList<MediaDetailMP1> mMediaModelListMP1 = new ArrayList<>();

    /**
     * Non-null only while a load runs: both listener branches and cancelGetMediaThreadsIfActive
     * set it back to null, so a pause cancels only a load that is still pending.
     */
    private APIAsyncTask<GetMediaForVINRequestModel, GetMediaForVINResponseModel> mGetMediaAsyncTask;
    private APIAsyncTaskMP1<GetMediaForVINRequestModelMP1, GetMediaForVINResponseModelMP1> mGetMediaAsyncTaskMP1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_album_media);

        // Trimmed once here, so every later comparison with "MP2" ignores surrounding spaces.
        mLoginSelection = APSharedPreference.getRememberLoginSelection(this).trim();

        setupToolbar();

        txtViewAlbumMediaEmpty = (TextView) findViewById(R.id.txtViewAlbumMediaEmpty);
        rvViewAlbumMedia = (RecyclerView) findViewById(R.id.rvViewAlbumMedia);
        rvViewAlbumMedia.setLayoutManager(new CameraRollFragment.NpaGridLayoutManager(this, GRID_SPAN));
        rvViewAlbumMedia.addItemDecoration(new GridSpacingItemDecoration(GRID_SPAN, 1, false));
        // Both lists go to the adapter, but only the current mode's list is ever filled, so the
        // grid shows one mode's media.
        mMediaModelGridAdapter = new MediaModelGridAdapter(this, mLoginSelection,
                mMediaModelList, mMediaModelListMP1, this, true);
        rvViewAlbumMedia.setAdapter(mMediaModelGridAdapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // This runs on every resume, including the first, so a fresh list is fetched each time the
        // screen comes back.
        if (mLoginSelection.equalsIgnoreCase("MP2")) {
            loadMediaList();
        } else {
            loadMediaListMP1();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // A load is not left running while the screen is paused; the next onResume starts a new
        // one.
        cancelGetMediaThreadsIfActive();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // region Media Grid Item Click Methods
    @Override
    public void mediaModelGrid_onItemClick(View view, int position, MediaModel clickedMediaModel, MediaDetailMP1 mediaModelMP1)
    {
        // Only the current mode's model is read; the other argument is ignored.
        int mediaTypeId;
        if (mLoginSelection.equalsIgnoreCase("MP2")) {
            mediaTypeId = clickedMediaModel.getMediaTypeId();
        } else {
            mediaTypeId = mediaModelMP1.getMediaTypeId();
        }

        // Media whose type matches none of the three cases is logged and no viewer opens.
        switch (mediaTypeId) {
            case HTTPHelper.MEDIA_TYPE.IMAGE:
                startFullScreenMediaActivity(ViewFullScreenImageActivity.class, clickedMediaModel, mediaModelMP1);
                break;
            case HTTPHelper.MEDIA_TYPE.VIDEO:
                startFullScreenMediaActivity(ViewFullScreenVideoActivity.class, clickedMediaModel, mediaModelMP1);
                break;
            case HTTPHelper.MEDIA_TYPE.AUDIO:
                startFullScreenMediaActivity(ViewFullScreenAudioActivity.class, clickedMediaModel, mediaModelMP1);
                break;
            default:
                A35Log.e(TAG, "media type does not match any of the defined type");
                break;
        }
    }

    /**
     * Nothing to select on this screen: a long press does nothing.
     */
    @Override
    public void mediaModelGrid_onItemLongClick(View view, int position, MediaModel clickedMediaModel, MediaDetailMP1 mediaModelMP1)
    {
    }
    // endregion

    /**
     * The viewers read the media from static fields. Media still waiting for upload is a file on
     * this device (new media), everything else is on the server. For MP1 the album's repair order
     * id and VIN are set for a move or delete from the viewer.
     */
    private void startFullScreenMediaActivity(Class<? extends BaseViewFullScreenMediaActivity> viewerClass, MediaModel selectedModel, MediaDetailMP1 modelMP1)
    {
        A35Log.v(TAG, "startFullScreenMediaActivity(" + viewerClass.getSimpleName() + ")");
        if (mLoginSelection.equalsIgnoreCase("MP2")) {
            // New media is still a file on this device, so the viewer treats it as local. Every
            // other MP2 item is remote.
            BaseViewFullScreenMediaActivity.isRemoteMedia = !selectedModel.getIsNewMedia();
            BaseViewFullScreenMediaActivity.selectedMediaModel = selectedModel;
        } else {
            BaseViewFullScreenMediaActivity.isRemoteMedia = true;
            BaseViewFullScreenMediaActivity.selectedMediaDetailsMP1 = modelMP1;
            // For example, repair order ID 42 is passed as "42".
            BaseViewFullScreenMediaActivity.repairOrderIdMP1 = String.valueOf(selectedRepairOrderModelMP1.getRepairOrderID());
            BaseViewFullScreenMediaActivity.vinNumberMP1 = selectedRepairOrderModelMP1.getVIN();
        }
        startActivity(new Intent(this, viewerClass));
    }

    /**
     * MP2: the server's media for the album's VIN that belong to this repair order, followed by
     * the album's media still waiting for upload. An offline album, or no connection, shows only
     * the waiting media.
     */
    private void loadMediaList()
    {
        A35Log.v(TAG, "loadMediaList()");
        // In both cases the server is not called. showMediaList still appends the album's media
        // waiting for upload, so the grid may not be empty.
        if (selectedRepairOrderModel.getIsOfflineAlbum() || !ElviMexCache.getIsOnline()) {
            showMediaList(new ArrayList<MediaModel>());
            return;
        }

        // Hidden again in both listener branches, or by the cancel on pause.
        showProgressDialog(TAG, getString(R.string.loading));
        mGetMediaAsyncTask = new APIAsyncTask<>(new GetMediaForVINRequestModel(selectedRepairOrderModel.getVIN()),
                GetMediaForVINResponseModel.class, this, new IAsyncTaskListener<GetMediaForVINResponseModel>() {
            @Override
            public void onSuccess(GetMediaForVINResponseModel result)
            {
                A35Log.v(TAG, "onSuccess() returned: " + String.valueOf(result.size()) + " results");
                mGetMediaAsyncTask = null;
                hideProgressDialog(TAG);

                ArrayList<MediaModel> pAlbumMedia = new ArrayList<>();
                // TextUtils.equals returns true when both IDs are null, so media with no repair
                // order also match an album whose ID is null.
                for (MediaModel media : result) {
                    // The VIN may have several repair orders; only this album's media are shown.
                    if (TextUtils.equals(media.getRepairOrderId(), selectedRepairOrderModel.getID())) {
                        pAlbumMedia.add(media);
                    }
                }
                showMediaList(pAlbumMedia);
            }

            @Override
            public void onError(String errorMessage)
            {
                A35Log.e(TAG, errorMessage);
                mGetMediaAsyncTask = null;
                hideProgressDialog(TAG);
                // A failed request still shows the album's media waiting for upload before the
                // error dialog appears.
                showMediaList(new ArrayList<MediaModel>());
                showDialogMessage(getString(R.string.error), errorMessage);
            }
        });
        mGetMediaAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showMediaList(ArrayList<MediaModel> remoteMedia)
    {
        // The list is cleared and refilled, not replaced, because the adapter holds this same
        // instance.
        mMediaModelList.clear();
        mMediaModelList.addAll(remoteMedia);
        // Server media come first and waiting media follow.
        mMediaModelList.addAll(MediaDataContext.getAllMediaForRepairOrderId(this, selectedRepairOrderModel.getID()));
        mMediaModelGridAdapter.swapList(mMediaModelList);
        // The empty text shows only when there are neither server nor waiting media.
        txtViewAlbumMediaEmpty.setVisibility(mMediaModelList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * MP1: the media details of the album's repair order, with the remembered credentials.
     */
    private void loadMediaListMP1()
    {
        A35Log.v(TAG, "loadMediaListMP1()");
        // The request uses the remembered dealer, user, client and shop values with this album's
        // repair order ID.
        GetMediaForVINRequestModelMP1 pRequestModel = new GetMediaForVINRequestModelMP1(
                APSharedPreference.getRememberDealerId(this),
                APSharedPreference.getRememberUsername(this),
                APSharedPreference.getRememberPassword(this),
                APSharedPreference.getRememberClientId(this),
                APSharedPreference.getRememberShopId(this),
                selectedRepairOrderModelMP1.getRepairOrderID());

        showProgressDialog(TAG, getString(R.string.loading));
        mGetMediaAsyncTaskMP1 = new APIAsyncTaskMP1<>(pRequestModel, GetMediaForVINResponseModelMP1.class, this,
                new IAsyncTaskListener<GetMediaForVINResponseModelMP1>() {
            @Override
            public void onSuccess(GetMediaForVINResponseModelMP1 result)
            {
                mGetMediaAsyncTaskMP1 = null;
                hideProgressDialog(TAG);

                mMediaModelListMP1.clear();
                // A response with no media detail leaves the list empty, so the empty text shows.
                if (result.getMediaDetail() != null) {
                    mMediaModelListMP1.addAll(result.getMediaDetail());
                }
                A35Log.v(TAG, "onSuccess() returned: " + String.valueOf(mMediaModelListMP1.size()) + " results");
                mMediaModelGridAdapter.swapListMP1(mMediaModelListMP1);
                txtViewAlbumMediaEmpty.setVisibility(mMediaModelListMP1.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String errorMessage)
            {
                A35Log.e(TAG, errorMessage);
                mGetMediaAsyncTaskMP1 = null;
                hideProgressDialog(TAG);
                // The MP1 list keeps what the previous load put in it, so the grid and the empty
                // text reflect that earlier result.
                txtViewAlbumMediaEmpty.setVisibility(mMediaModelListMP1.isEmpty() ? View.VISIBLE : View.GONE);
                showDialogMessage(getString(R.string.error), errorMessage);
            }
        });
        mGetMediaAsyncTaskMP1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A load still running when the screen pauses is dropped with its progress dialog; the next
     * resume loads again.
     */
    private void cancelGetMediaThreadsIfActive()
    {
        if (mGetMediaAsyncTask != null) {
            A35Log.v(TAG, "Canceling mGetMediaAsyncTask");
            // The field is cleared so a later pause does nothing, and the dialog shown when the
            // load began is hidden here.
            mGetMediaAsyncTask.cancel(true);
            mGetMediaAsyncTask = null;
            hideProgressDialog(TAG);
        }
        if (mGetMediaAsyncTaskMP1 != null) {
            A35Log.v(TAG, "Canceling mGetMediaAsyncTaskMP1");
            mGetMediaAsyncTaskMP1.cancel(true);
            // Cancelled in the same way as the MP2 load; at most one of the two runs at a time,
            // because onResume starts only the current mode's load.
            mGetMediaAsyncTaskMP1 = null;
            hideProgressDialog(TAG);
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The RO number is the title and the VIN the subtitle.
            if (mLoginSelection.equalsIgnoreCase("MP2")) {
                getSupportActionBar().setTitle(selectedRepairOrderModel.getDMSRepairOrderNumber());
                getSupportActionBar().setSubtitle(selectedRepairOrderModel.getVIN());
            } else {
                getSupportActionBar().setTitle(selectedRepairOrderModelMP1.getDmsRepairOrderNumber());
                getSupportActionBar().setSubtitle(selectedRepairOrderModelMP1.getVIN());
            }
        }
    }
}
