/*
 * Carries an album item's position, its new selection flag and its base repair order model, all
 * set once in the constructor.
 */
package com.elvimex.mpi.elvimex.events;

import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;

public class AllAlbumItemSelectionChangedEvent {
    private boolean mIsSelected;
    public boolean getIsSelected() { return mIsSelected; }
    private int mPosition;
    public int getPosition() { return mPosition; }
    private BaseRepairOrderModel mSelectedRepairOrderModel;
    public BaseRepairOrderModel getSelectedRepairOrderModel() { return mSelectedRepairOrderModel; }

    /**
     * The selection flag is the last argument, after the model, even though it is the first field.
     */
    public AllAlbumItemSelectionChangedEvent(
            int position,
            BaseRepairOrderModel repairOrderModel,
            boolean isSelected
    ) {
        mIsSelected = isSelected;
        mPosition = position;
        mSelectedRepairOrderModel = repairOrderModel;
    }
}
