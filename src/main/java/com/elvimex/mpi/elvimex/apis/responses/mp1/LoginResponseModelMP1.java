/*
 * Holds a sign-in reply that Gson maps from capitalized JSON keys: roles, names, a PicasaUser and
 * PicasaPass pair, a client ID, an authenticated flag and a shop list. The chosen shop is a
 * transient field filled on demand by getSelectedShopMP1, using the same rule as the organization
 * unit pick in LoginResponseModel.
 */
package com.elvimex.mpi.elvimex.apis.responses.mp1;

import com.elvimex.mpi.elvimex.apis.responses.base.BaseResponseModel;
import com.elvimex.mpi.elvimex.models.mp1.ShopListMP1;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LoginResponseModelMP1 extends BaseResponseModel {

    @SerializedName("UserRoles")
    private List<String> userRoles = null;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("PicasaUser")
    private String picasaUser;
    @SerializedName("PicasaPass")
    private String picasaPass;
    /**
     * A primitive int, so it stays 0 when the key is absent from the reply.
     */
    @SerializedName("ClientID")
    private int clientID;
    @SerializedName("ShopList")
    private ArrayList<ShopListMP1> shopListMP1 = null;
    /**
     * Transient, so Gson neither reads nor writes it. A parsed instance starts with no shop
     * chosen.
     */
    private transient ShopListMP1 mSelectedShopMP1;
    /**
     * A primitive boolean, so a missing key leaves it false.
     */
    @SerializedName("IsAuthenticated")
    private boolean isAuthenticated;


    public List<String> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(List<String> userRoles) {
        this.userRoles = userRoles;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPicasaUser() {
        return picasaUser;
    }

    public void setPicasaUser(String picasaUser) {
        this.picasaUser = picasaUser;
    }

    public String getPicasaPass() {
        return picasaPass;
    }

    public void setPicasaPass(String picasaPass) {
        this.picasaPass = picasaPass;
    }

    public int getClientID() {
        return clientID;
    }

    public void setClientID(int clientID) {
        this.clientID = clientID;
    }

    public ArrayList<ShopListMP1> getShopListMP1() {
        return shopListMP1;
    }

    public void setShopListMP1(ArrayList<ShopListMP1> shopList) {
        this.shopListMP1 = shopList;
    }

    /**
     * Returns the stored shop if one is set. Otherwise it takes the only shop when the list holds
     * exactly one, or else stores a new empty ShopListMP1; for example, three shops and no
     * selection yield the empty one. The result is cached and never null. The shop list must be
     * non-null while nothing is selected.
     */
    public ShopListMP1 getSelectedShopMP1() {
        if (mSelectedShopMP1 == null && shopListMP1.size() == 1) {
            mSelectedShopMP1 = shopListMP1.get(0);
        }

        if (mSelectedShopMP1 == null) {
            mSelectedShopMP1 = new ShopListMP1();
        }
        return mSelectedShopMP1;
    }

    public void setSelectedShopMP1(ShopListMP1 shopListMP1) {
        this.mSelectedShopMP1 = shopListMP1;
    }

    public boolean isIsAuthenticated() {
        return isAuthenticated;
    }

    public void setIsAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }
}
