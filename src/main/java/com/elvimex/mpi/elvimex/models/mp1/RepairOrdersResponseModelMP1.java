/*
 * Maps one repair order from a JSON response through Gson onto its id, VIN, creation time, media
 * count, DMS order number and thumbnail URL, on top of whatever BaseResponseModel adds. It also
 * carries a transient selection flag for on-device use.
 */
package com.elvimex.mpi.elvimex.models.mp1;

import com.elvimex.mpi.elvimex.apis.responses.base.BaseResponseModel;
import com.google.gson.annotations.SerializedName;

public class RepairOrdersResponseModelMP1 extends BaseResponseModel {

    @SerializedName("RepairOrderID")
    private int repairOrderID;
    /**
     * The field vIN is bound to the JSON key VIN and exposed as getVIN and setVIN.
     */
    @SerializedName("VIN")
    private String vIN;
    @SerializedName("CreatedAt")
    private String createdAt;
    @SerializedName("MediaCount")
    private int mediaCount;
    @SerializedName("DmsRepairOrderNumber")
    private String dmsRepairOrderNumber;
    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    /**
     * Transient, so Gson skips it: every parsed order starts unselected, and only setSelected
     * changes that.
     */
    private transient boolean mIsSelected;


    public int getRepairOrderID() {
        return repairOrderID;
    }

    public void setRepairOrderID(int repairOrderID) {
        this.repairOrderID = repairOrderID;
    }

    public String getVIN() {
        return vIN;
    }

    public void setVIN(String vIN) {
        this.vIN = vIN;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    /**
     * The accessors are named isSelected and setSelected, not after the m-prefixed field.
     */
    public boolean isSelected() {
        return this.mIsSelected;
    }

    public void setSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDmsRepairOrderNumber() {
        return dmsRepairOrderNumber;
    }

    public void setDmsRepairOrderNumber(String dmsRepairOrderNumber) {
        this.dmsRepairOrderNumber = dmsRepairOrderNumber;
    }
}
