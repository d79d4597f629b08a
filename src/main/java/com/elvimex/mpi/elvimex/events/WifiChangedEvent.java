/*
 * Carries one connection flag, fixed at construction and read through getIsConnected.
 */
package com.elvimex.mpi.elvimex.events;

public class WifiChangedEvent {
    private boolean mIsConnected;
    public boolean getIsConnected() { return mIsConnected; }

    public WifiChangedEvent(boolean isConnected) {
        mIsConnected = isConnected;
    }
}
