/*
 * Keeps one shared Otto Bus, created on first use with ThreadEnforcer.ANY so calls are accepted
 * from any thread. Static register, unregister and post wrappers log any exception and swallow it
 * instead of passing it on.
 */
package com.elvimex.mpi.elvimex.events;

import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class APBusProvider {

    private static final String TAG = "a35_bp_" + APBusProvider.class.getSimpleName();
    private static Bus mBus;

    /**
     * Private, so the class is used only through its static methods.
     */
    private APBusProvider() {
    }

    private static Bus getInstance() {
        if (mBus == null) {
            mBus = new Bus(ThreadEnforcer.ANY);
        }

        return mBus;
    }

    public static void registerForEvents(Object recipient) {
        try {
            getInstance().register(recipient);
        } catch (Exception e) {
            Log.e(TAG, "Error registering for the Bus");
        }
    }

    public static void unregisterForEvents(Object recipient) {
        try {
            getInstance().unregister(recipient);
        } catch (Exception e) {
            Log.e(TAG, "Error unregistering for the Bus");
        }
    }

    public static void post(Object eventToPost) {
        try {
            getInstance().post(eventToPost);
        } catch (Exception e) {
            Log.e(TAG, "Error Posting Event from the Bus");
        }
    }
}
