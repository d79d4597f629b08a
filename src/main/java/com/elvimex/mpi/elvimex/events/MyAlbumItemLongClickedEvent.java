/*
 * Carries a long-clicked item's position and selection flag, plus its repair order as a base model
 * and as an MP1 response model, all set only in the constructor.
 */
package com.elvimex.mpi.elvimex.events;

import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersResponseModelMP1;

public class MyAlbumItemLongClickedEvent {
    private int mPosition;
    public int getPosition() { return mPosition; }
    private boolean mIsSelected;
    public boolean getIsSelected() { return mIsSelected; }
    private BaseRepairOrderModel mSelectedRepairOrderModel;
    public BaseRepairOrderModel getSelectedRepairOrderModel() { return mSelectedRepairOrderModel; }
    private RepairOrdersResponseModelMP1 mSelectedRepairOrderModelMP1;
    public RepairOrdersResponseModelMP1 getmSelectedRepairOrderModelMP1() { return mSelectedRepairOrderModelMP1; }

    /**
     * Arguments come in the order position, base model, selection flag, MP1 model, matching
     * AllAlbumItemLongClickedEvent. They are stored without null checks.
     */
    public MyAlbumItemLongClickedEvent(int position, BaseRepairOrderModel repairOrderModel, boolean isSelected, RepairOrdersResponseModelMP1 repairOrdersResponseModelMP1) {
        mPosition = position;
        mIsSelected = isSelected;
        mSelectedRepairOrderModel = repairOrderModel;
        mSelectedRepairOrderModelMP1 = repairOrdersResponseModelMP1;
    }
}
