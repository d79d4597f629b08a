package com.elvimex.mpi.elvimex.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.MoveToAlbumEvent;
import com.elvimex.mpi.elvimex.fragments.CameraRollFragment;
import com.elvimex.mpi.elvimex.interfaces.IDrawerActivityCallback;

/**
 * Camera roll screen for one repair order. It shares state with CameraRollFragment through static
 * fields, so every way out of the screen clears them.
 */
public class CameraRollActivity extends BaseActivity
        implements IDrawerActivityCallback {

    private static final String TAG = "ap_" + CameraRollActivity.class.getSimpleName();

    public static boolean mIsOfflineAlbum;

    private String mRepairOrderId;
    private String mVin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_roll);
        // This static flag stays true until resetAllStaticValues runs on home, done or destroy.
        CameraRollFragment.mIsFromScan = true;

        // Get BaseRepairOrderId
        if (getIntent() != null) {
            // Either extra may be missing. The id then stays null, and null is what gets passed to
            // deleteMediaForRepairOrderId.
            mRepairOrderId = getIntent().getStringExtra("keyRepairOrderId");
            mVin = getIntent().getStringExtra("keyVin");
        }

        // On first creation, delete any media already stored in the media table for mRepairOrderId.
        if (savedInstanceState == null) {
            MediaDataContext.deleteMediaForRepairOrderId(this, mRepairOrderId);
        }

        setupToolbar();
    } // end of onCreate(Bundle savedInstanceState)

    @Override
    protected void onPause() {
        super.onPause();
        // A pause clears only the offline flag. The multi-select and scan flags survive until
        // home, done or destroy.
        resetStaticOfflineValues();
    } // end of onPause()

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

    // Menu
    // ---------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        A35Log.v(TAG, "onCreateOptionsMenu()");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home:
                resetAllStaticValues();
                onBackPressed();
                break;

            case R.id.menu_action_camera_roll_done:
                // Ask for the media of mRepairOrderId to be moved to the album; flagged offline without Wi-Fi or internet.
                if (ElviMexCache.getWifiConnected() && ElviMexCache.getInternetConnected()) {
                    // The two posts differ only in the last argument, which is true when either
                    // Wi-Fi or internet is missing.
                    APBusProvider.post(new MoveToAlbumEvent(mRepairOrderId, false, true, false));
                } else {
                    APBusProvider.post(new MoveToAlbumEvent(mRepairOrderId, false, true, true));
                }

                // onDestroy resets again afterwards. Repeating the reset is harmless because it
                // only writes false.
                resetAllStaticValues();

                finish();
                break;
        } // end of switch (id)

        // The item still goes to super after it has been handled here, home included.
        return super.onOptionsItemSelected(menuItem);
    } // end of onOptionsItemSelected(MenuItem menuItem)

    @Override
    protected void onDestroy() {
        resetAllStaticValues();
        super.onDestroy();
    }

    // Helper Functions
    // ---------------------------
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // With no VIN the title falls back to the repair order id, which may also be null.
            getSupportActionBar().setTitle(mVin == null ? mRepairOrderId : mVin);
        }
    }

    private void resetStaticMultiSelect() {
        CameraRollFragment.mMultiSelectIsEnabled = false;
    }

    private void resetStaticScanValues() {
        CameraRollFragment.mIsFromScan = false;
    }

    private void resetStaticOfflineValues() {
        mIsOfflineAlbum = false;
    }

    private void resetAllStaticValues() {
        resetStaticMultiSelect();
        resetStaticScanValues();
        resetStaticOfflineValues();
    }


} // end of class CameraRollActivity extends BaseActivity implements IDrawerActivityCallback
