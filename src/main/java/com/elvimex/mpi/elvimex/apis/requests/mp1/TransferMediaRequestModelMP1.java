/*
 * POST request that moves one media entry, named by its media detail ID, to another repair order
 * and VIN on behalf of the given user.
 */
package com.elvimex.mpi.elvimex.apis.requests.mp1;

import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.google.gson.annotations.SerializedName;

/**
 * Public class for required TransferMediaRequestModelMP1 methods
 */
public class TransferMediaRequestModelMP1 extends PostRequestModel {
    @SerializedName("UserInfo")
    private RepairOrdersRequestUserInfoModelMP1 userInfo;
    /**
     * Only the target repair order ID and VIN are sent; the repair order the media currently
     * belongs to is not part of this body.
     */
    @SerializedName("NewRepairOrderId")
    private int newRepairOrderId;
    @SerializedName("NewVIN")
    private String newVIN;
    /**
     * Same JSON key as in DeleteMediaRequestModelMP1, so the same ID value can be passed to either
     * request.
     */
    @SerializedName("MediaDetailID")
    private int mediaDetailID;

    public RepairOrdersRequestUserInfoModelMP1 getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(RepairOrdersRequestUserInfoModelMP1 userInfo) {
        this.userInfo = userInfo;
    }

    public int getNewRepairOrderId() {
        return newRepairOrderId;
    }

    public void setNewRepairOrderId(int newRepairOrderId) {
        this.newRepairOrderId = newRepairOrderId;
    }

    public String getNewVIN() {
        return newVIN;
    }

    public void setNewVIN(String newVIN) {
        this.newVIN = newVIN;
    }

    public int getMediaDetailID() {
        return mediaDetailID;
    }

    public void setMediaDetailID(int mediaDetailID) {
        this.mediaDetailID = mediaDetailID;
    }

    /**
     * Both newRepairOrderId and mediaDetailID are plain ints, so passing them in swapped order
     * compiles but sends the wrong IDs.
     */
    public TransferMediaRequestModelMP1(RepairOrdersRequestUserInfoModelMP1 userInfo, int newRepairOrderId, String newVIN, int mediaDetailID) {
        this.userInfo = userInfo;
        this.newRepairOrderId = newRepairOrderId;
        this.newVIN = newVIN;
        this.mediaDetailID = mediaDetailID;
    }

    @Override
    public String getHostURL() {
        return "https://mobileapi.vendor.example/3.19.30.12/api/v1/RepairOrder/TransferMediaFiles";
    }
}
