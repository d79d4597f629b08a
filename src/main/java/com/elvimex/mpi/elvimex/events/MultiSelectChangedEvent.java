/*
 * Carries two flags fixed at construction; getIsSelected returns the isEnabled argument, not a
 * separate selection state.
 */
package com.elvimex.mpi.elvimex.events;

public class MultiSelectChangedEvent {
    private boolean mIsEnabled;
    public boolean getIsSelected() { return mIsEnabled; }
    private boolean mShouldUpdateToolbar;
    public boolean getShouldUpdateToolbar() { return mShouldUpdateToolbar; }

    public MultiSelectChangedEvent(boolean isEnabled, boolean shouldUpdateToolbar) {
        mIsEnabled = isEnabled;
        mShouldUpdateToolbar = shouldUpdateToolbar;
    }
}
