/*
 * Describes a delete request that removes media items by id, with the endpoint fixed to the
 * delete-media-by-id URL and the body built from the id list. The repository order id is kept only
 * on the object and plays no part in the URL or body.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.DeleteRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.utils.JSONHelper;

import java.util.ArrayList;

public class DeleteMediaRequestModel extends DeleteRequestModel {
    /**
     * Marked transient, so Gson-style serialization of this object leaves it out of the JSON.
     */
    private transient String mRepairOrderId;
    private ArrayList<Integer> mIdsToDelete;

    public String getRepairOrderId() {
        return mRepairOrderId;
    }

    public void setRepairOrderId(String repairOrderId) {
        mRepairOrderId = repairOrderId;
    }

    /**
     * Creates the list on first access, so callers can add ids through the getter and
     * getBodyContent never hands a null list to JSONHelper.
     */
    public ArrayList<Integer> getIdsToDelete() {
        if(mIdsToDelete == null)
            mIdsToDelete = new ArrayList<>();

        return mIdsToDelete;
    }

    public DeleteMediaRequestModel(String repairOrderId, ArrayList<Integer> idsToDelete) {
        mRepairOrderId = repairOrderId;
        mIdsToDelete = idsToDelete;
    }

    @Override
    public String getHostURL() {
        return HTTPHelper.URLS.DELETE_MEDIA_BY_ID_URL;
    }

    @Override
    public String getBodyContent() {
        // The body is only the id list, with no wrapping object.
        return JSONHelper.toJson(getIdsToDelete());
    }

    @Override
    public boolean shouldWriteToServer() {
        return true;
    }

}
