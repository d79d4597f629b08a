package com.elvimex.mpi.elvimex.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.requests.mp1.GetUploadUrlRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.services.GetUploadURLIntentService;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.SessionDataContext;
import com.elvimex.mpi.elvimex.database.UploadMediaDBMP1;
import com.elvimex.mpi.elvimex.fragments.BaseFragment;
import com.elvimex.mpi.elvimex.fragments.CameraRollFragment;
import com.elvimex.mpi.elvimex.fragments.CaptureMediaPagerFragment;
import com.elvimex.mpi.elvimex.fragments.LegalFragment;
import com.elvimex.mpi.elvimex.fragments.NavDrawerFragment;
import com.elvimex.mpi.elvimex.fragments.SettingsFragment;
import com.elvimex.mpi.elvimex.fragments.ViewAlbumPageViewerFragment;
import com.elvimex.mpi.elvimex.interfaces.ICaptureMediaListener;
import com.elvimex.mpi.elvimex.interfaces.IDrawerActivityCallback;
import com.elvimex.mpi.elvimex.interfaces.IMediaRecording;
import com.elvimex.mpi.elvimex.interfaces.ISwapFragmentRequestListener;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.elvimex.mpi.elvimex.models.mp1.UploadMediaDBModel;
import com.elvimex.mpi.elvimex.uploadmedia.receiver.GetUploadURLResultReceiver;
import com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.NetworkUtil;

import java.io.File;
import java.util.ArrayList;

/*
    This activity is responsible for managing 'main' portion of user interface, in the app.
    This activity holds a toolbar at the top and a drawer on the left hand side, that slides out
    by user interaction. Parent class for this activity is 'BaseActivity'.
*/
public class HomeActivity extends BaseActivity
        implements IDrawerActivityCallback,
                    NavDrawerFragment.IElviMexNavigationDrawerListener,
                        ICaptureMediaListener, ISwapFragmentRequestListener, IMediaRecording {

    private static final String TAG = "ap_" + HomeActivity.class.getSimpleName();
    // used as container to hold differnt 'Fragment' clases, displayed by this activity.
    private ArrayList<Fragment> mNavFragmentList;
    // instance of 'CaptureMediaPagerFragment' (for lazy intilaization). Its first position in
    // the fragment pager.
    private CaptureMediaPagerFragment mCaptureMediaPagerFragment; // Media Capture UI.
    boolean mDoubleBackToExitPressedOnce = false;
    // Instance of the current fragment that is displayed in this activity.
    private BaseFragment mSelectedFragment;
    private int mPreviousPosition = -1;
    // status of menuItemSave icon action should be displayed as disabled/enabled depending
    //  upon the recording status (busy/notBusy).
    private boolean mMediaRecordingIsBusy = false;

    // Instance of NavDrawerFragment which is single instance.
    public NavDrawerFragment mNavDrawerFragment;
    public SearchView mSearchView;

    // used below in onNavigationDrawerItemSelected() to detect Logout condition.
    public static final int LOGOUT_POSITION     = 5; // #used for MP2 login
    public static final int LOGOUT_POSITION_MP1 = 4; // #used for MP1 login
    public static final int PASSIVE_POSITION    = -1;
    public static final int INITIAL_POSITION    = 0;
    public static final int VIEW_ALBUMS_POSITION = 1;

    private SettingsFragment mSettingsFragment;
    private LegalFragment mLegalFragment;
    private CameraRollFragment mCameraRollFragment; // Media Preview UI.
    private ViewAlbumPageViewerFragment mViewAlbumPageViewerFragment; // View Album / Media UI.
    private String loginSelection;
    private UploadMediaDBMP1 uploadMediaDBMP1;
    public static int rotation;

    /**
     * Insertion order sets each fragment's drawer index. For MP1 the indices are capture 0, albums
     * 1, camera roll 2, legal 3, dummy 4 (LOGOUT_POSITION_MP1). MP2 inserts settings at 3, which
     * pushes legal to 4 and the dummy to 5 (LOGOUT_POSITION). Reordering here means changing those
     * constants too.
     */
    private ArrayList<Fragment> getNavFragmentList() {

        if(mNavFragmentList == null) {
            mNavFragmentList = new ArrayList<Fragment>();
            mNavFragmentList.add(getCaptureMediaPagerFragment());
            mNavFragmentList.add(getViewAlbumPageViewerFragment());
            mNavFragmentList.add(getCameraRollFragment());
            // Add SettingsFragment as additional menu option in drawer menu only if the
            // login selection is MP2
            if (loginSelection.trim().equalsIgnoreCase("MP2")) {
                mNavFragmentList.add(getSettingsFragment());
            }
            mNavFragmentList.add(getLegalFragment());
            // add dummy instance of Fragment to handle Logout in the list of fragments so that we can
            // index on the side nav drawer.
            mNavFragmentList.add(new Fragment());

        }
        return mNavFragmentList;
    }

    private CaptureMediaPagerFragment getCaptureMediaPagerFragment() {

        if(mCaptureMediaPagerFragment == null) {
            mCaptureMediaPagerFragment = new CaptureMediaPagerFragment();
        }
        return mCaptureMediaPagerFragment;
    }

    private ViewAlbumPageViewerFragment getViewAlbumPageViewerFragment() {

        if(mViewAlbumPageViewerFragment == null) {
            mViewAlbumPageViewerFragment = new ViewAlbumPageViewerFragment();
        }
        return mViewAlbumPageViewerFragment;
    }

    private CameraRollFragment getCameraRollFragment() {

        if(mCameraRollFragment == null) {
            mCameraRollFragment = new CameraRollFragment();
        }
        return mCameraRollFragment;
    }

    private SettingsFragment getSettingsFragment() {

        if(mSettingsFragment == null) {
            mSettingsFragment = new SettingsFragment();
        }
        return mSettingsFragment;
    }

    private LegalFragment getLegalFragment() {

        if(mLegalFragment == null) {
            mLegalFragment = new LegalFragment();
        }
        return mLegalFragment;
    }

    /* Activity Life Cycle beings */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Call this function just for fetching the "loginSelection" value as "MP1" or "MP2".
        loginSelection = APSharedPreference.getRememberLoginSelection(this).trim();

        ElviMexCache.setReadyToRequestNameFixingForOfflineAlbum(true);

        // This also assigns mSelectedFragment, which onBackPressed() and the toolbar callbacks use
        // without a null check.
        syncUI();
        // The rotation is read once, when the activity is created. Nothing shown here updates it
        // afterwards.
        rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        uploadMediaDBMP1 = new UploadMediaDBMP1(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // This runs on every resume, including the first one right after onCreate. By then
        // uploadMediaDBMP1 already exists.
        uploadCallForNextMedia();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        if (mNavDrawerFragment.isDrawerOpen()) {
            A35Log.v(TAG, "onBackPressedHandled Close Drawer");
            mNavDrawerFragment.closeDrawer();
        } else {
            boolean isBackPressHandledByActiveFragment = mSelectedFragment.onBackPressed();
            if(!isBackPressHandledByActiveFragment) {
                // A second back press within DELAY_IN_MILLISECONDS (2000 ms) of the first one
                // exits. Otherwise it only shows the hint toast.
                if (mDoubleBackToExitPressedOnce) {
                    A35Log.v(TAG, "onBackPressed Pass to Parent because active fragment doesn't handle it");
                    super.onBackPressed();
                    return;
                }

                mDoubleBackToExitPressedOnce = true;
                Toast.makeText(this,
                        R.string.toast_please_click_back_again_to_exit,
                        Toast.LENGTH_SHORT).show();

                final int DELAY_IN_MILLISECONDS = 2000;
                // The no-argument Handler posts to the calling thread's looper, here the main
                // thread. That thread resets the flag after the delay.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mDoubleBackToExitPressedOnce = false;
                    }
                }, DELAY_IN_MILLISECONDS);
            }
        }
    }

    /* Activity Life Cycle ends */

    // Below overriden function belongs to the 'NavDrawerFragment' class which is displayed in
    // left side of layout. The purpose of this function is to switch between fragments depending
    // upon the user selection(position). This position is selected by user-touch on the items shown
    // in the drawer-menu section.
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        A35Log.v(TAG, "onNavigationDrawerItemSelected( " + String.valueOf(position) + " )");

        // && binds tighter than ||, so this reads as (MP2 and position 5) or (MP1 and position 4).
        // The logout index depends on which list layout was built.
        if (loginSelection.trim().equalsIgnoreCase("MP2") && position == LOGOUT_POSITION
                || loginSelection.trim().equalsIgnoreCase("MP1") && position == LOGOUT_POSITION_MP1) {
            showLogoutDialog();
        } else {

            // Safety check
            if(mNavDrawerFragment != null && position != mPreviousPosition) {

                // Every selectable entry must be a BaseFragment. The plain Fragment at the logout
                // index is reached only through the logout branch above.
                String title = getString(((BaseFragment)getNavFragmentList().get(position)).getTitleResourceId());
                mNavDrawerFragment.setActionBarTitle(title);
                // Do transaction
                swapFragment((BaseFragment)getNavFragmentList().get(position),PASSIVE_POSITION);
                mPreviousPosition = position;
            }
        }
    }

    // Below overriden functions belongs to the 'IDrawerActivityCallback' interface. They pass
    // toolbar actions on to the selected fragment or the navigation drawer.
    @Override
    public void onUpArrowSelected(boolean doKeepControlCamera) {
        mSelectedFragment.onUpArrowSelected(doKeepControlCamera);
    }

    @Override
    public void onOpenDrawerIconSelected() {
        mSelectedFragment.onOpenDrawerIconSelected();
    }

    @Override
    public void setShowUpArrowInToolbar(boolean showUpArrowInToolbar) {
        mNavDrawerFragment.setShowUpArrowInToolbar(showUpArrowInToolbar);
    }

    // Below overriden functions handle fragment swap requests and the media recording busy state.
    @Override
    public void onFragmentSwapRequested(int navBarPosition) {

        if(mNavDrawerFragment != null) {
            mNavDrawerFragment.completeNavDrawerItemSelectionAction(navBarPosition);
        }
    }

    @Override
    public void setIsBusy(boolean recordingIsBusy) {

        mMediaRecordingIsBusy = recordingIsBusy;
    }

    @Override
    public boolean getIsBusy() {

        return mMediaRecordingIsBusy;
    }

    @Override
    public void onHideSavingMenuItem() {
    }

    @Override
    public void onShowSavingMenuItem() {
    }

    // Below overriden functions allow child fragments to perform specific operations such as
    // swapping out fragments and updating the capture media UI.
    @Override
    public void swapToFragmentPosition(int position) {
        // The drawer highlight is updated before the swap request. If position equals the current
        // entry, the highlight still changes but no swap occurs.
        mNavDrawerFragment.setSelectedPosition(position);
        onNavigationDrawerItemSelected(position);
    }

    @Override
    public void onLayoutUpdateForFlashStateRequested(boolean state) {

        if (state) {
            getCaptureMediaPagerFragment().updateLayoutForFlashOnState();
        } else {
            getCaptureMediaPagerFragment().updateLayoutForFlashOffState();
        }
    }

    @Override
    public void onLayoutUpdateForCameraStateRequested(boolean state) {

        if(state) {
            getCaptureMediaPagerFragment().updateFlashIndicator();
            getCaptureMediaPagerFragment().setBtnFlashVisibility(View.VISIBLE);
        } else {
            getCaptureMediaPagerFragment().setImgFlashIndicatorVisibility(View.GONE);
            getCaptureMediaPagerFragment().setBtnFlashVisibility(View.GONE);
        }
    }

    @Override
    public void onLatestMediaThumbnailGenerated(File thumbnailSrc) {

        getCaptureMediaPagerFragment().setLatestMediaThumbnail(thumbnailSrc);
    }

    @Override
    public void onHideCaptureMediaPaneRequested() {

        getCaptureMediaPagerFragment().hideCaptureMediaPane();
    }

    @Override
    public void onShowCaptureMediaPaneRequested() {

        getCaptureMediaPagerFragment().showCaptureMediaPane();
    }

    @Override
    public void onMediaPlayerStarted(String absoluteLocalPath) {

        getCaptureMediaPagerFragment().updateUiOnMediaPlayerStart(absoluteLocalPath);
    }

    @Override
    public void onAudioPlaybackCompleted() {

        getCaptureMediaPagerFragment().updateFlagOnPlaybackComplete();
    }

    public void swapFragment(BaseFragment fragment, int selectedPosition) {

        A35Log.v(TAG, "swapFragment()");

        // PASSIVE_POSITION (-1) means "leave the drawer selection as it is". Any other value moves
        // the highlight to that index.
        if(selectedPosition != PASSIVE_POSITION) {
            mNavDrawerFragment.setSelectedPosition(selectedPosition);
        }
        super.swapFragment(fragment, null);
        // Set only after the base swap, so callbacks keep reaching the previously shown fragment
        // until the swap call returns.
        mSelectedFragment = fragment;
    }

    private void syncUI() {

        A35Log.v(TAG, "syncUI()");
        // The drawer is a layout-declared fragment, so it exists as soon as setContentView has run
        // in onCreate.
        mNavDrawerFragment = (NavDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navDrawerFragment);

        // Set up the navigation drawer.
        mNavDrawerFragment.setUp(R.id.navDrawerFragment,
                (DrawerLayout) findViewById(R.id.drawerlayout));

        // Show Capture Media UI as the first screen.
        onNavigationDrawerItemSelected(INITIAL_POSITION);
    }

    /*
        Below logout related methods are used for clearing SessionContext and returning to the login screen.
    */
    private void showLogoutDialog() {

        A35Log.v(TAG, "showLogoutDialog()");
        AlertDialog.Builder logoutAlertDialogBuilder = new AlertDialog.Builder(this);
        logoutAlertDialogBuilder.setTitle(R.string.dialog_title_logout_qmrk);
        logoutAlertDialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Show progressbar till logout view is shown.
                        ProgressDialog logoutProgressDialog = new ProgressDialog(HomeActivity.this);
                        logoutProgressDialog.setMessage(
                                HomeActivity.this.getString(R.string.dialog_message_logging_out));
                        logoutProgressDialog.show();

                        // Stored MP1 credentials are wiped before the session is dropped. MP2
                        // logout only clears the cached session.
                        if (loginSelection.trim().equalsIgnoreCase("MP1")) {
                            // Remove all values from SP for MP1
                            clearSPDataForMP1();
                        }

                        logoutCurrentUser();
                        logoutProgressDialog.dismiss();
                        startLoginActivity();
                    }
                });
        logoutAlertDialogBuilder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        logoutAlertDialogBuilder.create().show();
    }

    /**
     * The username survives logout only when remember-user-details is on. If that setting is
     * absent, it counts as off and the username is cleared. Numeric ids are reset to 0 and strings
     * to "".
     */
    private void clearSPDataForMP1(){
        // Remove all values from SP for MP1
        if (!APSharedPreference.getRememberUserDetails(this, false))
            APSharedPreference.setRememberUsername(this, "");
        APSharedPreference.setRememberShopId(this, 0);
        APSharedPreference.setRememberPassword(this, "");
        APSharedPreference.setRememberDealerId(this, "");
        APSharedPreference.setRememberClientId(this, 0);
    }

    private void logoutCurrentUser() {

        // The in-memory session and the cached session are both cleared before the login screen
        // starts.
        ElviMexCache.setActiveUserSession(null);
        SessionDataContext.deleteCachedSession(this);
    }

    private void startLoginActivity() {

        A35Log.v(TAG, "startLoginActivity()");
        Intent loginIntent = new Intent(this, LoginActivity.class);
        HomeActivity.this.startActivity(loginIntent);
        finish();
    }

    /*
        Below block of code is used for uploading the media from db to the server.
     */
    private void uploadCallForNextMedia(){
        // Uploads are handled only for MP1, and only one chain at a time. While
        // MediaUploadIntentService reports it is running, a resume starts nothing new.
        if (loginSelection.trim().equalsIgnoreCase("MP1") && !MediaUploadIntentService.isIntentServiceRunning) {
            if (NetworkUtil.isInternetAvailable(this)) {
                // Only the first queued row is taken. A null row means the queue is empty, and
                // nothing is requested.
                UploadMediaDBModel uploadMediaDBModel = uploadMediaDBMP1.getUploadTableFirstRowData();
                if (uploadMediaDBModel != null)
                    getUploadURLs(uploadMediaDBModel);
            }
        }
    }

    /*
            This method to set the value for entity "UserInfo" for MP1.
         */
    private RepairOrdersRequestUserInfoModelMP1 frameDataForMP1(){

        // The credentials come from the remembered preferences. After an MP1 logout these are ""
        // and 0, except the username when remember-user-details is set.
        String username = APSharedPreference.getRememberUsername(this);
        String pwd = APSharedPreference.getRememberPassword(this);
        int cleintid = APSharedPreference.getRememberClientId(this);
        String dealerId = APSharedPreference.getRememberDealerId(this);
        int shopId = APSharedPreference.getRememberShopId(this);

        return new RepairOrdersRequestUserInfoModelMP1(dealerId,username,pwd,
                cleintid,shopId);
    }

    /*
         This Method to get the Upload URL for the nextfile to be uploaded.
         */
    private void getUploadURLs(UploadMediaDBModel uploadMediaDBModel){

        GetUploadURLResultReceiver getUpploadURLResultReceiver = new GetUploadURLResultReceiver(this,new Handler());
        Intent intent = new Intent(this,GetUploadURLIntentService.class);

        GetUploadUrlRequestModelMP1 getUploadUrlRequestModelMP1 = new GetUploadUrlRequestModelMP1
               (frameDataForMP1(),uploadMediaDBModel.getMediaFormat(),Integer.parseInt(uploadMediaDBModel.getRoId()),uploadMediaDBModel.getVin());

        intent.putExtra ("request", getUploadUrlRequestModelMP1);
        intent.putExtra("receiver", getUpploadURLResultReceiver);
        intent.putExtra("repairOrderID",uploadMediaDBModel.getRoId());
        intent.putExtra("vIN",uploadMediaDBModel.getVin());
        // row_id identifies the queue row this request belongs to. It lets the result be tied back
        // to that database entry.
        intent.putExtra("row_id",uploadMediaDBModel.getRow_id());
        startService(intent);
    }
}
