/*
 * POST request for a list of repair orders for the given user, carrying a status string and the
 * two flags MyROs and HasMedia in the JSON body.
 */
package com.elvimex.mpi.elvimex.apis.requests.mp1;

import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.google.gson.annotations.SerializedName;

/**
 * Public class for required RepairOrdersRequestModelMP1 methods
 */
public class RepairOrdersRequestModelMP1 extends PostRequestModel {
    @SerializedName("UserInfo")
    private RepairOrdersRequestUserInfoModelMP1 userInfo;
    @SerializedName("RoStatus")
    private String roStatus;
    /**
     * Primitive booleans, so they always hold true or false and are never absent the way a null
     * status or user info could be.
     */
    @SerializedName("MyROs")
    private boolean myROs;
    @SerializedName("HasMedia")
    private boolean hasMedia;

    public RepairOrdersRequestUserInfoModelMP1 getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(RepairOrdersRequestUserInfoModelMP1 userInfo) {
        this.userInfo = userInfo;
    }

    public String getRoStatus() {
        return roStatus;
    }

    public void setRoStatus(String roStatus) {
        this.roStatus = roStatus;
    }

    public boolean getMyROs() {
        return myROs;
    }

    public void setMyROs(boolean myROs) {
        this.myROs = myROs;
    }

    public boolean getHasMedia() {
        return hasMedia;
    }

    public void setHasMedia(boolean hasMedia) {
        this.hasMedia = hasMedia;
    }

    /**
     * All four body fields must be passed here; there is no no-argument constructor for filling
     * them through setters alone.
     */
    public RepairOrdersRequestModelMP1(RepairOrdersRequestUserInfoModelMP1 userInfo, String roStatus, boolean myROs, boolean hasMedia) {
        this.userInfo = userInfo;
        this.roStatus = roStatus;
        this.myROs = myROs;
        this.hasMedia = hasMedia;
    }

    /**
     * The URL is fixed; nothing in the body affects it.
     */
    @Override
    public String getHostURL() {
        return "https://mobileapi.vendor.example/3.19.30.12/api/v1/RepairOrder/RepairOrders";
    }
}
