/*
 * Runs the capture screen for one repair order and manages capture state that is kept in static
 * fields shared with CaptureMediaPagerFragment. onCreate flags the fragment as adding to a repair
 * order, reads the repair order id and VIN from the intent, clears stored media for that id and
 * titles the toolbar. Back and Done stop audio recording first, then confirm with a dialog or
 * finish; Done while offline also inserts an album row locally. Capture and playback callbacks are
 * forwarded to the fragment, which is looked up lazily. Exits through finishAndResetValues, and
 * onDestroy, clear the shared static fields.
 */
package com.elvimex.mpi.elvimex.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.AlbumDataContext;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.fragments.CaptureMediaPagerFragment;
import com.elvimex.mpi.elvimex.interfaces.ICaptureMediaListener;
import com.elvimex.mpi.elvimex.interfaces.IDrawerActivityCallback;
import com.elvimex.mpi.elvimex.interfaces.IMediaRecording;
import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.services.UploadMediaIntentService;
import com.elvimex.mpi.elvimex.utils.TimeUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * The public static counters and flags outlive any single instance of this activity, so each exit
 * path must clear them through resetValues or the next capture session starts with stale values.
 */
public class CaptureMediaActivity extends BaseActivity
        implements
        IDrawerActivityCallback,
        ICaptureMediaListener,
        IMediaRecording {

    // ---------------------------
    private static final String TAG = "ap_" + CaptureMediaActivity.class.getSimpleName();

    // Captured Media
    public static int numCapturedItems = 0;
    public static int numCapturedItemsSavingInProgress = 0;
    public static String newAlbumDefaultThumbnailUrl;    // Default thumbnail for a new album
    public static boolean isOfflineAlbum = false;

    // ---------------------------
    private String mVin = null;

    // Menu items
    // ---------------------------
    private MenuItem mMenuDone;
    /**
     * mMenuDone and mMenuSaving stay null until onCreateOptionsMenu runs, so onShowSavingMenuItem
     * and onHideSavingMenuItem depend on the menu already being created.
     */
    private MenuItem mMenuSaving;

    // Audio
    private boolean isMediaRecordingBusy = false;

    // ---------------------------
    private CaptureMediaPagerFragment mCaptureMediaPagerFragment;

    // Lifecycle Methods
    // ---------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        A35Log.v(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture_media);
        // Stays true until resetValues sets it back to false.
        CaptureMediaPagerFragment.isAddingNewMediaToRepairOrder = true;
        // Home's Camera page counts its captures here too, so the count starts from zero.
        numCapturedItems = 0;

        // Get BaseRepairOrderId if present
        if (getIntent() != null) {
            // Stored statically on the fragment so that the dialogs, the toolbar title and
            // saveNewAlbumToDatabase all read the same id; it is null when the intent has no such
            // extra.
            CaptureMediaPagerFragment.repairOrderId = getIntent().getStringExtra("keyRepairOrderId");
            mVin = getIntent().getStringExtra("keyVin");
        }

        // Delete any media already stored in the media table for repairOrderId.
        MediaDataContext.deleteMediaForRepairOrderId(this, CaptureMediaPagerFragment.repairOrderId);

        // Runs after the intent extras are read, because the title is taken from mVin or
        // repairOrderId.
        setupToolbar();
    } // end of onCreate(Bundle savedInstanceState)

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_capture_media, menu);

        mMenuDone = menu.findItem(R.id.menu_action_capture_media_done);
        mMenuSaving = menu.findItem(R.id.menu_action_capture_media_saving);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Recording is stopped before the captured count is checked, so a recording in progress is
        // not left running behind the dialog.
        getCaptureMediaPagerFragment().stopAudioRecording(false, false, true);

        // A positive count means captures exist that Done has not committed, so the user is asked
        // before they are discarded.
        if (numCapturedItems > 0) {
            // Show dialog about what will happen.
            showDialogMessage(getString(R.string.dialog_title_album_not_done), getString(R.string.media_for_the_album) + CaptureMediaPagerFragment.repairOrderId + getString(R.string.will_not_be_saved_because_done_not_selected),
                                // What to do on pressing Yes
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    // Yes deletes the stored media for this repair order before
                                    // finishing, so nothing is left behind for a later upload.
                                    dialog.dismiss();

                                    // Clean up unsaved media.
                                    MediaDataContext.deleteMediaForRepairOrderId(CaptureMediaActivity.this, CaptureMediaPagerFragment.repairOrderId);
                                    finishAndResetValues();
                                }
                            },

                            // What to do on pressing No
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                // No only closes the dialog, so the user stays on the capture
                                // screen with their media intact.
                                dialog.dismiss();
                                }
                            });
        } else {
            // With nothing captured there is nothing to lose, so the activity finishes without
            // asking.
            finishAndResetValues();
        }
    } // end of onBackPressed()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_action_capture_media_done:
                // Audio is stopped here as well, so a recording in progress ends before the album
                // is finalised.
                getCaptureMediaPagerFragment().stopAudioRecording(false, false, true);

                if (numCapturedItems > 0) {
                    // The album is saved locally when either flag is false; for example, Wi-Fi
                    // connected but no internet still takes the local path.
                    if ( !ElviMexCache.getWifiConnected() || !ElviMexCache.getInternetConnected() ){
                        // Without Wi-Fi or internet, save the album in the local database now
                        saveNewAlbumToDatabase(CaptureMediaPagerFragment.repairOrderId, newAlbumDefaultThumbnailUrl);
                    }
                    // Finishing leads into onPause, which calls
                    // UploadMediaIntentService.uploadMediaIfNeeded for the pending media.
                    finishAndResetValues();
                } else { // No media has been added yet
                    // With zero captures, Yes leaves without creating an album and No stays on the
                    // screen.
                    showDialogMessage(getString(R.string.dialog_title_no_media_added),
                                      getString(R.string.the_album) + CaptureMediaPagerFragment.repairOrderId + getString(R.string.will_not_be_created_because_no_media_added_to_album),
                                      // What to do on pressing Yes
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                              dialog.dismiss();
                                              finishAndResetValues();   // Exit CaptureMediaActivity
                                          }
                                      },

                                      // What to do on pressing No
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                              dialog.dismiss();
                                          }
                                      });
                }
                break;
        } // end of switch

        // Returns true for every item without calling super, so this method consumes all menu
        // selections itself.
        return true;
    } // end of onOptionsItemSelected(MenuItem item)

    @Override
    protected void onResume() {
        A35Log.v(TAG, "onResume()");

        super.onResume();
    } // end of onResume()

    @Override
    protected void onPause() {
        A35Log.v(TAG, "onPause()");
        super.onPause();

        // Start uploading any pending media
        UploadMediaIntentService.uploadMediaIfNeeded(getApplicationContext());
    } // end of onPause()

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // resetValues runs here as well, so static state is cleared even when the activity ends by
        // a path other than finishAndResetValues.
        resetValues();
    } // end of onDestroy


    /**
     * Puts the counters at zero, clears the thumbnail URL and offline flag, and clears the
     * fragment's repair order id and adding flag.
     */
    public void resetValues() {
        numCapturedItems = 0;
        numCapturedItemsSavingInProgress = 0;
        newAlbumDefaultThumbnailUrl = null;
        isOfflineAlbum = false;

        CaptureMediaPagerFragment.isAddingNewMediaToRepairOrder = false;
        CaptureMediaPagerFragment.repairOrderId = null;
    }

    public void finishAndResetValues() {
        resetValues();
        // Values are reset before finish() is called, so the following onPause and onDestroy
        // already see the cleared state.
        finish();
    }

    //---------------------------------------

    @Override
    public void swapToFragmentPosition(int fragmentPosition) {
        // This function is not used in this activity. It is implemented here because it is required by IDrawerActivityCallback.
    }

    /**
     * This function is not used in this activity. It is implemented here because it is required by IDrawerActivityCallback.
     */
    @Override
    public void setShowUpArrowInToolbar(boolean toggle) {

    }

    /**
     * Helper Methods
     * ----------------------------
     */
    private CaptureMediaPagerFragment getCaptureMediaPagerFragment() {
         // The fragment is cached after the first successful lookup; if it is not yet attached,
         // the lookup returns null and is tried again on the next call.
         if ( this.mCaptureMediaPagerFragment == null ) {
            this.mCaptureMediaPagerFragment = (CaptureMediaPagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentView);
        }
        return this.mCaptureMediaPagerFragment;
    }

    /**
     * ----------------------------
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The VIN is preferred, and the repair order id is the fallback when no VIN extra was
            // passed.
            getSupportActionBar().setTitle(mVin == null ? CaptureMediaPagerFragment.repairOrderId : mVin);
        }
    }

    private void saveNewAlbumToDatabase(String repairOrderId, String defaultThumbnailUrl) {
        BaseRepairOrderModel repairOrderModelToCreate = new BaseRepairOrderModel();

        // The repair order id also fills the DMS repair order number and the VIN, so an album
        // saved offline carries that id in all three fields.
        repairOrderModelToCreate.setID(repairOrderId);
        repairOrderModelToCreate.setDMSRepairOrderNumber(repairOrderId);
        repairOrderModelToCreate.setVIN(repairOrderId);
        // HH is the 24-hour field, so 14:05:09 is stored as 14:05:09.
        repairOrderModelToCreate.setCreatedAtDate(TimeUtil.getFormattedTimeString("yyyy-MM-dd' 'HH:mm:ss", new Date(Calendar.getInstance().getTimeInMillis())));

        // Set the defaultThumbnailUrl if there is one
        if ( defaultThumbnailUrl != null )
        {
            // When the URL is null the setter is skipped, leaving the model's default thumbnail as
            // it is.
            repairOrderModelToCreate.setDefaultThumbnailUrl(defaultThumbnailUrl);
        }

        // The insert is synchronous on this thread and runs only from the Done path while offline.
        AlbumDataContext.insertNewAlbum(repairOrderModelToCreate, this);
    }

    // Overrides ICaptureMediaListener methods
    // ----------------------------------------
    @Override
    public void onLayoutUpdateForFlashStateRequested(boolean turnOnFlash) {
        // The flag chooses between the fragment's two layouts; for example, false applies the
        // flash-off layout.
        if (turnOnFlash) {
            getCaptureMediaPagerFragment().updateLayoutForFlashOnState();
        } else {
            getCaptureMediaPagerFragment().updateLayoutForFlashOffState();
        }
    }

    @Override
    public void onLayoutUpdateForCameraStateRequested(boolean cameraIsActive) {
        // The flash button is shown only while the camera is active and is set to GONE otherwise,
        // so it takes no space in the layout.
        if (cameraIsActive) {
            getCaptureMediaPagerFragment().setBtnFlashVisibility(View.VISIBLE);
        } else {
            getCaptureMediaPagerFragment().setBtnFlashVisibility(View.GONE);
        }
    }

    @Override
    public void onLatestMediaThumbnailGenerated(File latestMediaFile) {
        getCaptureMediaPagerFragment().setLatestMediaThumbnail(latestMediaFile);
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
    public void onShowSavingMenuItem() {
        // Done and Saving are swapped so that only one is visible at a time while media saves.
        mMenuDone.setVisible(false);
        mMenuSaving.setVisible(true);
    }

    @Override
    public void onHideSavingMenuItem() {
        mMenuDone.setVisible(true);
        mMenuSaving.setVisible(false);
    }

    // Overrides IMediaRecording methods
    //---------------------------------
    @Override
    public void onMediaPlayerStarted(String absoluteLocalPath) {
        getCaptureMediaPagerFragment().updateUiOnMediaPlayerStart(absoluteLocalPath);
    }

    @Override
    public void onAudioPlaybackCompleted() {
        getCaptureMediaPagerFragment().updateFlagOnPlaybackComplete();
    }

    @Override
    public void setIsBusy(boolean isBusy) {
        // The busy flag is kept only here and is read back through getIsBusy.
        isMediaRecordingBusy = isBusy;
    }

    @Override
    public boolean getIsBusy() {
        return isMediaRecordingBusy;
    }

} // end of public class CaptureMediaActivity extends BaseActivity implements IDrawerActivityCallback
