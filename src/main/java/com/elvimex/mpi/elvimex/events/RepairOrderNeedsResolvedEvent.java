/*
 * Carries a repair order model and a flag for whether multiple VINs were found, both fixed at
 * construction.
 */
package com.elvimex.mpi.elvimex.events;

import com.elvimex.mpi.elvimex.models.BaseRepairOrderModel;

public class RepairOrderNeedsResolvedEvent {
    private BaseRepairOrderModel mRepairOrderModel;
    /**
     * The false initializer is never seen, because the only constructor always overwrites it.
     */
    private boolean mMultipleVinFound = false;

    public RepairOrderNeedsResolvedEvent(BaseRepairOrderModel repairOrderModel, boolean multipleVinFound) {
        mRepairOrderModel = repairOrderModel;
        mMultipleVinFound = multipleVinFound;
    }

    public BaseRepairOrderModel getRepairOrderModel() {
        return mRepairOrderModel;
    }

    public boolean getMultipleVinFound() {
        return mMultipleVinFound;
    }
}
