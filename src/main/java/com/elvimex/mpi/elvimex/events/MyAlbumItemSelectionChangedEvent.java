/*
 * Carries an item's position, its selection flag, its base repair order model and its MP1 response
 * model, all fixed at construction.
 */
package com.elvimex.mpi.elvimex.events;

import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersResponseModelMP1;

public class MyAlbumItemSelectionChangedEvent {
    private boolean mIsSelected;
    public boolean getIsSelected() { return mIsSelected; }
    private int mPosition;
    public int getPosition() { return mPosition; }
    private BaseRepairOrderModel mSelectedRepairOrderModel;
    public BaseRepairOrderModel getSelectedRepairOrderModel() { return mSelectedRepairOrderModel; }
    private RepairOrdersResponseModelMP1 mSelectedRepairOrderModelMP1;
    public RepairOrdersResponseModelMP1 getmSelectedRepairOrderModelMP1() { return mSelectedRepairOrderModelMP1; }

    /**
     * Unlike AllAlbumItemSelectionChangedEvent, this also takes an MP1 model as a fourth argument.
     * Each value is stored as given, null included.
     */
    public MyAlbumItemSelectionChangedEvent(int position, BaseRepairOrderModel repairOrderModel, boolean isSelected, RepairOrdersResponseModelMP1 repairOrdersResponseModelMP1) {
        mIsSelected = isSelected;
        mPosition = position;
        mSelectedRepairOrderModel = repairOrderModel;
        mSelectedRepairOrderModelMP1 = repairOrdersResponseModelMP1;
    }
}
