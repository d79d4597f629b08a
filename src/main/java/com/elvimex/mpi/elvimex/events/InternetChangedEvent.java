/*
 * Carries one connectivity flag, fixed at construction and read through getIsConnected.
 */
package com.elvimex.mpi.elvimex.events;

public class InternetChangedEvent {
    private boolean mIsConnected;
    public boolean getIsConnected() { return mIsConnected; }

    public InternetChangedEvent(boolean isConnected) {
        mIsConnected = isConnected;
    }

}
