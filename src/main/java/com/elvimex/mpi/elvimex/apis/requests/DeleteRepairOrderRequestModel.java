/*
 * Describes a delete request whose target is picked entirely by the repair order id appended to
 * the URL, with no body of its own.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.DeleteRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

public class DeleteRepairOrderRequestModel extends DeleteRequestModel {
    private transient int mRepairOrderId;

    public int getRepairOrderId() { return mRepairOrderId; }

    public void setRepairOrderId(int repairOrderId) {
        mRepairOrderId = repairOrderId;
    }

    public DeleteRepairOrderRequestModel(int repairOrderId) {
        mRepairOrderId = repairOrderId;
    }

    @Override
    public String getHostURL() {
        // The id becomes the last path segment, so id 42 gives DELETE_MEDIA_FOR_REPAIR_ORDER_URL +
        // "/42".
        return HTTPHelper.URLS.DELETE_MEDIA_FOR_REPAIR_ORDER_URL + "/" + String.valueOf(getRepairOrderId());
    }
}
