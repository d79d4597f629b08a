/*
 * POST request asking the server for upload URLs for media of a given format, tied to a repair
 * order and VIN for the given user. Like AddMediaFileRequestModelMP1 it is also Parcelable, and
 * the Parcel constructor and writeToParcel must keep the same field order: user info, media
 * format, repair order ID, VIN.
 */
package com.elvimex.mpi.elvimex.apis.requests.mp1;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.google.gson.annotations.SerializedName;

/**
 * Public class for required GetUploadUrlRequestModelMP1 methods
 */
public class GetUploadUrlRequestModelMP1 extends PostRequestModel implements Parcelable {
    /**
     * Each SerializedName string is the JSON key sent to the server; the Java field names
     * themselves do not appear in the body.
     */
    @SerializedName("UserInfo")
    private RepairOrdersRequestUserInfoModelMP1 userInfo;
    @SerializedName("MediaFormat")
    private String mediaFormat;
    @SerializedName("RepairOrderID")
    private int repairOrderID;
    @SerializedName("VIN")
    private String vIN;

    public RepairOrdersRequestUserInfoModelMP1 getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(RepairOrdersRequestUserInfoModelMP1 userInfo) {
        this.userInfo = userInfo;
    }

    public String getMediaFormat() {
        return mediaFormat;
    }

    public void setMediaFormat(String mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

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

    /**
     * The only public constructor sets all four body fields; the protected Parcel constructor
     * serves the CREATOR.
     */
    public GetUploadUrlRequestModelMP1(RepairOrdersRequestUserInfoModelMP1 userInfo, String mediaFormat, int repairOrderID, String vIN) {
        this.userInfo = userInfo;
        this.mediaFormat = mediaFormat;
        this.repairOrderID = repairOrderID;
        this.vIN = vIN;
    }

    @Override
    public String getHostURL() {
        return "https://mobileapi.vendor.example/3.19.30.12/api/v1/Media/UploadURLs";
    }

    /**
     * Rebuilds the object from a Parcel in write order; adding a field means adding it at the same
     * position in both methods.
     */
    protected GetUploadUrlRequestModelMP1(Parcel in) {
        userInfo = (RepairOrdersRequestUserInfoModelMP1) in.readValue(RepairOrdersRequestUserInfoModelMP1.class.getClassLoader());
        mediaFormat = (String) in.readValue(String.class.getClassLoader());
        // The repair order ID comes back boxed as an Integer and is unboxed by the cast.
        repairOrderID = (int) in.readValue(int.class.getClassLoader());
        vIN = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(userInfo);
        dest.writeValue(mediaFormat);
        dest.writeValue(repairOrderID);
        dest.writeValue(vIN);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to recreate the object from a Parcel or to
     * allocate typed arrays of it.
     */
    public static final Parcelable.Creator<GetUploadUrlRequestModelMP1> CREATOR = new Parcelable.Creator<GetUploadUrlRequestModelMP1>() {
        @Override
        public GetUploadUrlRequestModelMP1 createFromParcel(Parcel in) {
            return new GetUploadUrlRequestModelMP1(in);
        }

        @Override
        public GetUploadUrlRequestModelMP1[] newArray(int size) {
            return new GetUploadUrlRequestModelMP1[size];
        }
    };
}
