/*
 * Builds and drives the navigation drawer: a RecyclerView menu, a version label and a toolbar
 * drawer toggle. The host activity must call setUp once the views exist, passing the drawer pane's
 * id and the DrawerLayout. setUp looks up views in the activity, fills the version text, creates
 * the adapter and installs the toggle. Item clicks go through
 * completeNavDrawerItemSelectionAction, which highlights the item, forwards its position to the
 * host and closes the drawer. setShowUpArrowInToolbar animates the toggle icon into an up arrow
 * and sets mFakeOpen. While that flag is set, the next settling drawer state is reported as an
 * up-arrow press and closes the drawer instead of opening it.
 */
package com.elvimex.mpi.elvimex.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.adapters.NavDrawerAdapter;
import com.elvimex.mpi.elvimex.models.NavDrawerItemModel;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment manages each ElviMex's Navigation Drawer items
 */
public class NavDrawerFragment extends Fragment
{
    /**
     * Log tag with the shared "ap_" prefix.
     */
    private static final String TAG = "ap_" + NavDrawerFragment.class.getSimpleName();
    //notifies the hosting activity of navigation drawer events
    private IElviMexNavigationDrawerListener mElviMexNavDrawerListener;
    /**
     * Set only in setUp. isDrawerOpen and closeDrawer tolerate it being null, but openDrawer needs
     * setUp to have run.
     */
    private DrawerLayout drwLayout;
    /**
     * The drawer pane view found by id in setUp. It is the target of every open, close and is-open
     * call.
     */
    private View fragActive;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * mActivity is set in setUp, while mAppCompactActivity is set in onAttach. getActionBar reads
     * mActivity, so it depends on setUp.
     */
    private Activity mActivity;
    private AppCompatActivity mAppCompactActivity;
    /**
     * True while the toolbar shows the up arrow. onDrawerStateChanged reads it to decide what a
     * settling drawer means.
     */
    private boolean mFakeOpen;

    //controls
    private NavDrawerAdapter mNavDrawerAdapter;
    private RecyclerView navDrawerRecyclerView;
    private TextView txtVersion;
    private Toolbar toolbar;

    /**
     * The host must implement IElviMexNavigationDrawerListener and extend AppCompatActivity,
     * otherwise attaching throws ClassCastException.
     */
    @Override
    public void onAttach(Context anActivity)
    {
        super.onAttach(anActivity);
        try
        {
            mElviMexNavDrawerListener = (IElviMexNavigationDrawerListener) anActivity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(anActivity.toString() + " does not implement " +
                    "IElviMexNavigationDrawerListener");
        }

        // A separate cast gives a separate message, so the exception says which host requirement
        // failed.
        try
        {
            mAppCompactActivity = (AppCompatActivity) anActivity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must extend AppCompatActivity.");
        }
    }

    /**
     * The same casts are repeated only below API level M. From M on, this overload leaves them to
     * the Context overload.
     */
    @Override
    public void onAttach(Activity anActivity)
    {
        super.onAttach(anActivity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            try
            {
                mElviMexNavDrawerListener = (IElviMexNavigationDrawerListener) anActivity;
            }
            catch (ClassCastException e)
            {
                throw new ClassCastException(anActivity.toString() + " does not implement " +
                        "IElviMexNavigationDrawerListener");
            }

            try
            {
                mAppCompactActivity = (AppCompatActivity) anActivity;
            }
            catch (ClassCastException e)
            {
                throw new ClassCastException("Activity must extend AppCompatActivity.");
            }
        }//end if
    }

    @Override
    public View onCreateView(LayoutInflater LayoutInflater, ViewGroup ElviMexNavDrawerViewGroup,
                             Bundle SavedElviMexInstanceState)
    {
        //Inflate this fragment's view
        return LayoutInflater.inflate(R.layout.fragment_nav_drawer, ElviMexNavDrawerViewGroup, false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the host reference. Every callback site below checks for null, so drawer events
        // after detach reach no one.
        mElviMexNavDrawerListener = null;
    }

    /**
     * Sets the toolbar as the support action bar and attaches the drawer toggle to the drawer layout.
     */
    private void setupActionBarDrawerToggle()
    {
        toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);

        // Uses the activity cast in onAttach, so the toolbar becomes the support action bar that
        // getActionBar later returns.
        mAppCompactActivity.setSupportActionBar(toolbar);

        if (getActionBar() != null)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // mActivity and drwLayout must already be set, which setUp does before calling this
        // method.
        mDrawerToggle = new ActionBarDrawerToggle(
                mActivity, drwLayout, toolbar, R.string.drawer_open, R.string.drawer_closed)
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                A35Log.v(TAG, "onDrawerClosed");
                super.onDrawerClosed(drawerView);

                if (!isAdded())
                    return;
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
                A35Log.v(TAG, "onDrawerStateChanged");
                super.onDrawerStateChanged(newState);

                // The three settling cases are: with the up arrow shown, report
                // onUpArrowSelected(false), restore the hamburger icon and close; with the drawer
                // open, it is closing and nothing is sent; otherwise it is opening and
                // onOpenDrawerIconSelected is sent.
                if (mFakeOpen && newState == DrawerLayout.STATE_SETTLING)
                {
                    if (mElviMexNavDrawerListener != null)
                    {
                        mElviMexNavDrawerListener.onUpArrowSelected(false);
                    }
                    setShowUpArrowInToolbar(false);
                    closeDrawer();
                }
                else if (newState == DrawerLayout.STATE_SETTLING &&
                        drwLayout.isDrawerOpen(fragActive))
                {
                    if (mElviMexNavDrawerListener != null)
                    {

                    }
                }
                else if (newState == DrawerLayout.STATE_SETTLING)
                {
                    if (mElviMexNavDrawerListener != null)
                    {
                        mElviMexNavDrawerListener.onOpenDrawerIconSelected();
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                A35Log.v(TAG, "onDrawerOpened");
                super.onDrawerOpened(drawerView);

                if (!isAdded())
                    return;
            }
        };

        //synchronize the hamburger menu icon with the open and closed state of the navigation drawer
        drwLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Posting defers syncState to a later turn of the UI message queue instead of
                // running it inside setUp.
                mDrawerToggle.syncState();
            }
        });

        // Registers the toggle so that its slide, open, close and state overrides above receive
        // drawer events.
        drwLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * List order defines the positions sent to the host: camera 0, album list 1, camera roll 2,
     * then settings 3 only for MP2, then legal and logout. Legal is therefore 4 with MP2 and 3
     * without.
     */
    private List<NavDrawerItemModel> getNavDrawerItems()
    {
        List<NavDrawerItemModel> navDrawerItems = new ArrayList<>();
        navDrawerItems.add(new NavDrawerItemModel(
                getString(R.string.nav_drawer_camera),
                R.drawable.ic_ap_capture_media,
                R.drawable.ic_ap_capture_media_selected,
                false,
                true));

        navDrawerItems.add(new NavDrawerItemModel(
                getString(R.string.nav_drawer_album_list),
                R.drawable.ic_ap_album_list,
                R.drawable.ic_ap_album_list_selected,
                false,
                false));

        navDrawerItems.add(new NavDrawerItemModel(
                getString(R.string.nav_drawer_camera_roll),
                R.drawable.ic_ap_camera_roll,
                R.drawable.ic_ap_camera_roll_selected,
                true,
                false));

        //add settings if login type is MP2
        if(APSharedPreference.getRememberLoginSelection(getActivity()).trim().equalsIgnoreCase("MP2"))
        {
            navDrawerItems.add(new NavDrawerItemModel(
                    getString(R.string.nav_drawer_settings),
                    R.drawable.ic_ap_settings,
                    R.drawable.ic_ap_settings_selected,
                    false,
                    false));
        }
        navDrawerItems.add(new NavDrawerItemModel(
                getString(R.string.nav_drawer_legal),
                R.drawable.ic_ap_gavel,
                R.drawable.ic_ap_gavel_selected,
                false,
                false));

        navDrawerItems.add(new NavDrawerItemModel(
                getString(R.string.nav_drawer_logout),
                R.drawable.sign_out,
                R.drawable.sign_out_orange,
                false,
                false));

        return navDrawerItems;
    }

    private ActionBar getActionBar()
    {
        return ((AppCompatActivity) mActivity).getSupportActionBar();
    }

    /**
     * Creates the adapter lazily if it is missing. setUp replaces it with a new one in any case.
     */
    private NavDrawerAdapter getNavDrawerAdapter()
    {
        if (mNavDrawerAdapter == null)
        {
            mNavDrawerAdapter = new NavDrawerAdapter(getNavDrawerItems(), recyclerViewItemClickListener);
        }

        return mNavDrawerAdapter;
    }

    public boolean isDrawerOpen()
    {
        // Reports false before setUp, because drwLayout is still null.
        return drwLayout != null && drwLayout.isDrawerOpen(fragActive);
    }

    /**
     * Call after the activity's views exist. The toggle is installed last because it needs
     * mActivity, drwLayout and the toolbar.
     */
    public void setUp(int fragActiveId, DrawerLayout ElviMexDrwLayout)
    {
        A35Log.v(TAG, "setUp");
        mActivity = this.getActivity();
        fragActive = mActivity.findViewById(fragActiveId);
        drwLayout = ElviMexDrwLayout;

        navDrawerRecyclerView = (RecyclerView)mActivity.findViewById(R.id.navDrawerItemRecyclerView);

        txtVersion = (TextView)mActivity.findViewById(R.id.txtVersion);

        try
        {
            // Shows the app's versionName. Any failure while reading it shows "??" instead.
            String selectedVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
            txtVersion.setText(selectedVersion);
        }
        catch (Exception e)
        {
            txtVersion.setText("??");
        }

        navDrawerRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        navDrawerRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mNavDrawerAdapter = new NavDrawerAdapter(getNavDrawerItems(), recyclerViewItemClickListener);
        navDrawerRecyclerView.setAdapter(mNavDrawerAdapter);

        setupActionBarDrawerToggle();
    }

    public void openDrawer()
    {
        A35Log.v(TAG, "openDrawer");
        drwLayout.openDrawer(fragActive);
    }

    public void closeDrawer()
    {
        A35Log.v(TAG, "closeDrawer");

        if (drwLayout != null)
            drwLayout.closeDrawer(fragActive);
    }

    public void setActionBarTitle(String title)
    {
        if (getActionBar() != null)
        {
            getActionBar().setTitle(title);
        }
    }

    public void setSelectedPosition(int selectedPosition)
    {
        // Uses the field directly, so it needs setUp or an earlier getNavDrawerAdapter call to
        // have created the adapter.
        mNavDrawerAdapter.setItemSelected(selectedPosition);
    }

    /**
     * The parameter shadows the field. Animating from 0 to 1 turns the icon into the up arrow, and
     * from 1 to 0 turns it back.
     */
    public void setShowUpArrowInToolbar(final boolean mFakeOpen)
    {
        this.mFakeOpen = mFakeOpen;

        ValueAnimator anim;
        final boolean isUpArrow = mFakeOpen;
        if (isUpArrow)
            anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        else
            anim = ValueAnimator.ofFloat(1.0f, 0.0f);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                // Feeds fake slide offsets to the toggle, so only the icon morphs and the drawer
                // itself does not move. This needs mDrawerToggle from setUp.
                mDrawerToggle.onDrawerSlide(drwLayout, slideOffset);
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        // You can change this duration to more closely match that of the default animation.
        anim.setDuration(500);
        anim.start();
    }

    //ViewHolder listener for 'onClick' event in the RecyclerView
    NavDrawerAdapter.OnItemClickListener recyclerViewItemClickListener = new NavDrawerAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(View v, int position)
        {
            completeNavDrawerItemSelectionAction(position);
        }
    };

    public void completeNavDrawerItemSelectionAction(int position)
    {
        //highlight the selected item unless it is the logout item, which is always last
        if (position != getNavDrawerAdapter().getItemCount() - 1)
        {
            getNavDrawerAdapter().setItemSelected(position);
        }

        if (mElviMexNavDrawerListener != null)
        {
            mElviMexNavDrawerListener.onNavigationDrawerItemSelected(position);
        }

        // The drawer closes after the host has been notified, including for logout.
        closeDrawer();
    }

    //Callbacks to keep Activities that use this Fragment in sync.
    public interface IElviMexNavigationDrawerListener
    {
        /**
         * Lets the activity know which navigation drawer item was selected.
         *
         * @param position position of the list item selected.
         */
        void onNavigationDrawerItemSelected(int position);

        /**
         * Called here only with false, when a drawer gesture dismisses the up arrow.
         */
        void onUpArrowSelected(boolean upArrowShowed);

        /**
         * Sent when the drawer starts settling open while it is not already open and no up arrow
         * is shown.
         */
        void onOpenDrawerIconSelected();
    }
}
