/*
 * Carries the repair order model given to its constructor, which getRepairOrderModel returns
 * unchanged, null included.
 */
package com.elvimex.mpi.elvimex.events;

import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;

public class SelectedAlbumEvent {
    private BaseRepairOrderModel mRepairOrderModel;

    public SelectedAlbumEvent(BaseRepairOrderModel repairOrderModel) {
        mRepairOrderModel = repairOrderModel;
    }

    public BaseRepairOrderModel getRepairOrderModel() {
        return mRepairOrderModel;
    }
}
