/*
 * A base fragment that logs each lifecycle callback under a per-class tag and ties event-bus
 * subscription to the lifecycle. onCreate builds the tag, registers the fragment and creates the
 * handler object; onResume and onPause register and unregister both the fragment and that handler,
 * and onDestroy unregisters the fragment only if the flag says it is still registered. Search,
 * navigation and title hooks return no-op defaults that subclasses override.
 */
package com.elvimex.mpi.elvimex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.events.APBusProvider;

public abstract class BaseFragment extends Fragment {
    /**
     * Holds this default until onCreate replaces it, so onAttach, which runs before onCreate, logs
     * under "BaseFragment".
     */
    protected String TAG = "BaseFragment";
    private Object mBusEventHandler;
    /**
     * Set true wherever the fragment registers and false wherever it unregisters, so onDestroy can
     * tell whether it still has to unregister.
     */
    private boolean mRegisteredForEvents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // For example, a subclass named OrdersFragment logs under "ap_OrdersFragment".
        TAG = "ap_" + getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        A35Log.v(TAG, "onCreate");
        A35Log.v(TAG, "Registering For Events: " + this.getClass().getSimpleName());
        APBusProvider.registerForEvents(this);
        mRegisteredForEvents = true;
        // Must run in onCreate, before onResume hands mBusEventHandler to the bus.
        busEventHandler_onSubscribeEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        A35Log.v(TAG, "onResume");
        A35Log.v(TAG, "Registering for Events: " + String.valueOf(this.getClass()));
        APBusProvider.registerForEvents(this);
        mRegisteredForEvents = true;

        // Register for events built in to the base fragment
        A35Log.v(TAG, "Registering for Events: mBusEventHandler for BaseFragment");
        APBusProvider.registerForEvents(mBusEventHandler);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        A35Log.v(TAG, "onAttach");
    }

    @Override
    public void onPause() {
        super.onPause();
        A35Log.v(TAG, "onPause");
        A35Log.v(TAG, "Unregistering for Events: " + String.valueOf(this.getClass()));
        APBusProvider.unregisterForEvents(this);
        mRegisteredForEvents = false;

        // Unregister for events built in to the base fragment
        A35Log.v(TAG, "Unregistering for Events: mBusEventHandler for BaseFragment");
        APBusProvider.unregisterForEvents(mBusEventHandler);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        A35Log.v(TAG, "onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        A35Log.v(TAG, "onDestroy");
        // onPause already cleared the flag, so after a normal pause this block is skipped.
        if (mRegisteredForEvents) {
            APBusProvider.unregisterForEvents(this);
            mRegisteredForEvents = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        A35Log.v(TAG, "onOptionsItemSelected(" + menu.toString() + ")");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logs the raw item id, since not every item id has a resource
        // entry.
        A35Log.v(TAG, "onOptionsItemSelected(" + item.getItemId() + ")");
        return super.onOptionsItemSelected(item);
    }

    public void onSearchTextChanged(String queryTerms) {
        return;
    }

    public void onOpenDrawerIconSelected() {
        return;
    }

    public boolean onUpArrowSelected(boolean isNavigationDrawerSelected) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * 0 is never a valid Android resource id, so it stands for no title resource.
     */
    public int getTitleResourceId() {
        return 0;
    }

    public String getTitle() {
        // getString needs an attached context and throws IllegalStateException when called while
        // detached.
        return getString(R.string.unknown);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void busEventHandler_onSubscribeEvents() {
        // A fresh anonymous object with no members is made on each onCreate.
        mBusEventHandler = new Object() {
        };
    }
}
