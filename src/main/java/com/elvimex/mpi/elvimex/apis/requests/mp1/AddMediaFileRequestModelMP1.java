/*
 * POST request that registers a media file against a repair order, sending user info, repair order
 * ID, VIN and file name as the JSON body. It can also be passed between Android components as a
 * Parcelable, so the Parcel constructor and writeToParcel must handle the four fields in the same
 * order.
 */
package com.elvimex.mpi.elvimex.apis.requests.mp1;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.elvimex.mpi.elvimex.models.mp1.RepairOrdersRequestUserInfoModelMP1;
import com.google.gson.annotations.SerializedName;

/**
 * Public class for required AddMediaFileRequestModelMP1 methods
 */
public class AddMediaFileRequestModelMP1 extends PostRequestModel implements Parcelable {

    /**
     * The SerializedName strings are the JSON keys the server sees; renaming a Java field leaves
     * the body unchanged, while changing these strings changes the request.
     */
    @SerializedName("UserInfo")
    private RepairOrdersRequestUserInfoModelMP1 userInfo;
    @SerializedName("RepairOrderID")
    private int repairOrderID;
    @SerializedName("VIN")
    private String vIN;
    @SerializedName("FileName")
    private String fileName;

    public RepairOrdersRequestUserInfoModelMP1 getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(RepairOrdersRequestUserInfoModelMP1 userInfo) {
        this.userInfo = userInfo;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Leaves user info, VIN and file name null and the repair order ID at 0 until the setters fill
     * them in.
     */
    public AddMediaFileRequestModelMP1() {
    }

    public AddMediaFileRequestModelMP1(RepairOrdersRequestUserInfoModelMP1 userInfo, int repairOrderID, String vIN, String fileName) {
        this.userInfo = userInfo;
        this.repairOrderID = repairOrderID;
        this.vIN = vIN;
        this.fileName = fileName;
    }

    @Override
    public String getHostURL() {
        return "https://mobileapi.vendor.example/3.19.30.12/api/v1/Media/AddMediaFile";
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; swapping two lines in either
     * method would assign values to the wrong fields.
     */
    protected AddMediaFileRequestModelMP1(Parcel in) {
        userInfo = (RepairOrdersRequestUserInfoModelMP1) in.readValue(RepairOrdersRequestUserInfoModelMP1.class.getClassLoader());
        // writeValue stores the int boxed as an Integer, so readValue returns an Integer and the
        // cast unboxes it.
        repairOrderID = (int) in.readValue(int.class.getClassLoader());
        vIN = (String) in.readValue(String.class.getClassLoader());
        fileName = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue needs userInfo to be a type Parcel can write, such as a Parcelable or
        // Serializable, or it throws at runtime.
        dest.writeValue(userInfo);
        dest.writeValue(repairOrderID);
        dest.writeValue(vIN);
        dest.writeValue(fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AddMediaFileRequestModelMP1> CREATOR = new Parcelable.Creator<AddMediaFileRequestModelMP1>() {
        @Override
        public AddMediaFileRequestModelMP1 createFromParcel(Parcel in) {
            return new AddMediaFileRequestModelMP1(in);
        }

        @Override
        public AddMediaFileRequestModelMP1[] newArray(int size) {
            return new AddMediaFileRequestModelMP1[size];
        }
    };
}
