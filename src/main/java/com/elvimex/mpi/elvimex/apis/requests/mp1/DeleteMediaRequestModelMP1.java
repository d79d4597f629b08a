/*
 * DELETE request that removes one media entry, identified by its media detail ID, on behalf of the
 * given user.
 */
package com.elvimex.mpi.elvimex.apis.requests.mp1;

import com.elvimex.mpi.elvimex.apis.requests.base.DeleteRequestModel;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.google.gson.annotations.SerializedName;

/**
 * Public class for required DeleteMediaRequestModelMP1 methods
 */
public class DeleteMediaRequestModelMP1 extends DeleteRequestModel {
    @SerializedName("UserInfo")
    private RepairOrdersRequestUserInfoModelMP1 userInfo;
    @SerializedName("MediaDetailID")
    private int mediaDetailID;

    public RepairOrdersRequestUserInfoModelMP1 getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(RepairOrdersRequestUserInfoModelMP1 userInfo) {
        this.userInfo = userInfo;
    }

    public int getMediaDetailID() {
        return mediaDetailID;
    }

    public void setMediaDetailID(int mediaDetailID) {
        this.mediaDetailID = mediaDetailID;
    }

    /**
     * The only constructor, so both user info and the media detail ID must be supplied when the
     * request is created.
     */
    public DeleteMediaRequestModelMP1(RepairOrdersRequestUserInfoModelMP1 userInfo, int mediaDetailID) {
        this.userInfo = userInfo;
        this.mediaDetailID = mediaDetailID;
    }

    @Override
    public String getHostURL() {
        return "https://mobileapi.vendor.example/3.19.30.12/api/v1/Media/DeleteMediaFile";
    }

    /**
     * Overrides the false inherited from DeleteRequestModel, so this request is treated as one
     * that writes to the server, like the POST and PUT bases.
     */
    @Override
    public boolean shouldWriteToServer() {
        return true;
    }
}
