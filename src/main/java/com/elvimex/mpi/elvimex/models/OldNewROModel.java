/*
 * Plain holder pairing an old repair order id with a new one; it has no Gson annotations, and both
 * fields stay null until their setters run.
 */
package com.elvimex.mpi.elvimex.models;

public class OldNewROModel {
    private String mOldRepairOrderId;
    private String mNewRepairOrderId;

    public OldNewROModel(){

    }

    public String getNewRepairOrderId() {
        return mNewRepairOrderId;
    }

    public void setNewRepairOrderId(String mNewRepairOrderId) {
        this.mNewRepairOrderId = mNewRepairOrderId;
    }

    public String getOldRepairOrderId() {
        return mOldRepairOrderId;
    }

    public void setOldRepairOrderId(String mOldRepairOrderId) {
        this.mOldRepairOrderId = mOldRepairOrderId;
    }
}
