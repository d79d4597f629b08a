/*
 * Carries one shouldShow flag fixed at construction and read through getShouldShow.
 */
package com.elvimex.mpi.elvimex.events;

public class ShowNotificationEvent {
    private boolean mShouldShow;
    public boolean getShouldShow() { return mShouldShow; }

    public ShowNotificationEvent(boolean shouldShow) {
        mShouldShow = shouldShow;
    }
}
