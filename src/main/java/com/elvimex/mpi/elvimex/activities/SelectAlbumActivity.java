package com.elvimex.mpi.elvimex.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.fragments.BaseFragment;
import com.elvimex.mpi.elvimex.fragments.ViewAlbumPageViewerFragment;
import com.elvimex.mpi.elvimex.interfaces.IDrawerActivityCallback;

/**
 * Album picker. It hosts the album pager (My / All albums) with ViewAlbumPageViewerFragment's
 * isSelectingAlbumForResult set, so a tap on an album row makes the album fragments put
 * "keyRepairOrderId" and "keyVin" into the result and finish this activity. Started for result
 * 1013 (move / add media) with no extras, and 1033 (resolve an offline album) with
 * "keyRepairOrderId" and "isSelectingForOfflineAlbum".
 */
public class SelectAlbumActivity extends BaseActivity
        implements IDrawerActivityCallback
{
    private static final String TAG = "ap_" + SelectAlbumActivity.class.getSimpleName();

    /**
     * Read by the album fragments: while picking for an offline album an empty search result asks
     * the user to refine the search.
     */
    public static boolean isSelectingForOfflineAlbum;

    private ViewAlbumPageViewerFragment mViewAlbumPageViewerFragment;

    private boolean mStaticValuesReset;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);

        // The callers do not all set the flag before starting this screen, so it is set here for
        // as long as the picker is open.
        ViewAlbumPageViewerFragment.isSelectingAlbumForResult = true;
        isSelectingForOfflineAlbum = getIntent().getBooleanExtra("isSelectingForOfflineAlbum", false);

        if (isSelectingForOfflineAlbum) {
            // The search bar starts with the offline album's RO number.
            ViewAlbumPageViewerFragment.repairOrderQuery = getIntent().getStringExtra("keyRepairOrderId");
        }

        // The pager adds its two pages only when it is laid out, after the search bar got the RO
        // number, so each page is filtered by it once it has resumed with its list.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks()
        {
            @Override
            public void onFragmentResumed(FragmentManager fragmentManager, Fragment fragment)
            {
                if (isSelectingForOfflineAlbum && fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onSearchTextChanged(ViewAlbumPageViewerFragment.repairOrderQuery);
                }
            }
        }, true);

        // The toolbar must be the support action bar before the fragment resumes: the fragment
        // puts its search view into it.
        setupToolbar();

        // The pager fragment retains itself, so after a re-creation the existing one is reused.
        mViewAlbumPageViewerFragment = (ViewAlbumPageViewerFragment) getSupportFragmentManager().findFragmentById(R.id.fragPlaceholder);
        if (mViewAlbumPageViewerFragment == null) {
            mViewAlbumPageViewerFragment = new ViewAlbumPageViewerFragment();
        }
        swapFragment(mViewAlbumPageViewerFragment, null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Set again on every resume: a second picker opened on top of this one (for an offline
        // album) clears the flag when it closes.
        ViewAlbumPageViewerFragment.isSelectingAlbumForResult = true;
    }

    @Override
    public void finish()
    {
        // Cleared before the caller gets the result, so its own album lists no longer act as a
        // picker.
        resetStaticValues();
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        if (!mStaticValuesReset) {
            resetStaticValues();
        }
        super.onDestroy();
    }

    /**
     * Back and the up arrow close the picker without a result. They are not handed to the album
     * pager: its search bar never collapses, so it would take every press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == android.R.id.home) {
            A35Log.v(TAG, "up closes the picker");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Not used: the up arrow is always shown in this activity. Required by IDrawerActivityCallback.
     */
    @Override
    public void setShowUpArrowInToolbar(boolean showUpArrow)
    {
    }

    /**
     * Not used: this activity shows a single fragment. Required by IDrawerActivityCallback.
     */
    @Override
    public void swapToFragmentPosition(int fragmentPosition)
    {
    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.fragment_title_view_albums);
        }
    }

    private void resetStaticValues()
    {
        mStaticValuesReset = true;
        ViewAlbumPageViewerFragment.isSelectingAlbumForResult = false;
        // The caller resumes before this screen is destroyed: its album pages must show their own
        // lists again, not the list loaded for picking.
        ViewAlbumPageViewerFragment.mTempAllAlbumsList = null;
        if (isSelectingForOfflineAlbum) {
            ViewAlbumPageViewerFragment.repairOrderQuery = "";
        }
        isSelectingForOfflineAlbum = false;
    }
}
