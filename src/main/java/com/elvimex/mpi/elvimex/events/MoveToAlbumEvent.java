/*
 * Carries a repair order number and three flags, shouldAskToForce, forceMove and
 * savingForOfflineAlbum, all fixed at construction with one getter each.
 */
package com.elvimex.mpi.elvimex.events;

public class MoveToAlbumEvent {
    private String mRepairOrderNumber;
    public String getRepairOrderNumber() { return mRepairOrderNumber; }
    private boolean mShouldAskToForce;
    public boolean getShouldAskToForce() { return mShouldAskToForce; }
    private boolean mForceMove;
    public boolean getForceMove() { return mForceMove; }
    private boolean mSavingForOfflineAlbum;
    public boolean getSavingForOfflineAlbum() { return mSavingForOfflineAlbum; }

    /**
     * The three booleans share a type, so swapping two of them still compiles; callers must pass
     * them in this order.
     */
    public MoveToAlbumEvent(String repairOrderNumber, boolean shouldAskToForce, boolean forceMove, boolean savingForOfflineAlbum) {
        mRepairOrderNumber = repairOrderNumber;
        mShouldAskToForce = shouldAskToForce;
        mForceMove = forceMove;
        mSavingForOfflineAlbum = savingForOfflineAlbum;
    }
}
