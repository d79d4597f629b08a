/*
 * POST request for one repair order's media: the credentials, client ID and shop ID go in the JSON
 * body, while the repair order ID is left out of the body and instead becomes the last path
 * segment of the URL.
 */
package com.elvimex.mpi.elvimex.apis.requests.mp1;

import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.google.gson.annotations.SerializedName;

/**
 * Public class for required GetMediaForVINRequestModelMP1 methods
 */
public class GetMediaForVINRequestModelMP1 extends PostRequestModel {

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

    /**
     * Marked transient so it stays out of the JSON body; getHostURL is the only place in this
     * class that reads it.
     */
    private transient int roId;

    public int getRoId() {
        return roId;
    }

    public void setRoId(int roId) {
        this.roId = roId;
    }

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

    /**
     * The last argument feeds only the URL; the other five become JSON body fields.
     */
    public GetMediaForVINRequestModelMP1(String dealershipIdentifier, String userName, String password, int clientID, int shopID, int roId) {
        this.dealershipIdentifier = dealershipIdentifier;
        this.userName = userName;
        this.password = password;
        this.clientID = clientID;
        this.shopID = shopID;
        this.roId = roId;
    }

    @Override
    public String getHostURL() {
        // Appends the ID as decimal text: an roId of 42 gives a URL ending in
        // RepairOrder/RepairOrder/42, and an roId of 0 would end in /0.
        return "https://mobileapi.vendor.example/3.19.30.12/api/v1/RepairOrder/RepairOrder/" + getRoId();
    }
}
