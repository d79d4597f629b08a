/*
 * Carries the dealership identifier, user name, password, client id and shop id for a
 * repair-orders request, written as JSON keys by Gson. It can also travel between Android
 * components as a Parcelable. writeToParcel puts the five values into a Parcel in a fixed order,
 * and CREATOR rebuilds an object by handing the Parcel to the protected constructor, which reads
 * them back in that same order.
 */
package com.elvimex.mpi.elvimex.models.mp1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RepairOrdersRequestUserInfoModelMP1 implements Parcelable {

    @SerializedName("DealershipIdentifier")
    private String dealershipIdentifier;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("Password")
    private String password;
    @SerializedName("ClientID")
    private int clientID;
    @SerializedName("ShopID")
    private int shopID;

    public String getDealershipIdentifier() {
        return dealershipIdentifier;
    }

    public void setDealershipIdentifier(String dealershipIdentifier) {
        this.dealershipIdentifier = dealershipIdentifier;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getClientID() {
        return clientID;
    }

    public void setClientID(int clientID) {
        this.clientID = clientID;
    }

    public int getShopID() {
        return shopID;
    }

    public void setShopID(int shopID) {
        this.shopID = shopID;
    }

    public RepairOrdersRequestUserInfoModelMP1() {
    }

    public RepairOrdersRequestUserInfoModelMP1(String dealershipIdentifier,
                                               String userName,
                                               String password,
                                               int clientID,
                                               int shopID) {
        this.dealershipIdentifier = dealershipIdentifier;
        this.userName = userName;
        this.password = password;
        this.clientID = clientID;
        this.shopID = shopID;
    }

    /**
     * Reads must follow writeToParcel exactly: three Strings, then two ints. Swapping any two
     * lines would give mismatched values or failed casts.
     */
    protected RepairOrdersRequestUserInfoModelMP1(Parcel in) {
        dealershipIdentifier = (String) in.readValue(String.class.getClassLoader());
        userName = (String) in.readValue(String.class.getClassLoader());
        password = (String) in.readValue(String.class.getClassLoader());
        // writeValue stored clientID as an Integer, so readValue returns an Integer that the cast
        // unboxes. Since the written int is never null, the unboxing cannot meet a null here.
        clientID = (int) in.readValue(int.class.getClassLoader());
        shopID = (int) in.readValue(int.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero declares that the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each entry with its type, so a null String is written and read back as
        // null.
        dest.writeValue(dealershipIdentifier);
        dest.writeValue(userName);
        dest.writeValue(password);
        dest.writeValue(clientID);
        dest.writeValue(shopID);
    }

    /**
     * Android looks up this public static final field by the name CREATOR when unparceling, so it
     * must keep that name.
     */
    public static final Parcelable.Creator<RepairOrdersRequestUserInfoModelMP1> CREATOR = new Parcelable.Creator<RepairOrdersRequestUserInfoModelMP1>() {
        @Override
        public RepairOrdersRequestUserInfoModelMP1 createFromParcel(Parcel in) {
            return new RepairOrdersRequestUserInfoModelMP1(in);
        }

        @Override
        public RepairOrdersRequestUserInfoModelMP1[] newArray(int size) {
            return new RepairOrdersRequestUserInfoModelMP1[size];
        }
    };
}
