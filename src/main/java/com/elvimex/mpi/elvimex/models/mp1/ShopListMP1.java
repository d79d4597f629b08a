/*
 * Maps one shop entry from JSON through Gson onto its id, number and name, with plain getters and
 * setters.
 */
package com.elvimex.mpi.elvimex.models.mp1;

import com.google.gson.annotations.SerializedName;

public class ShopListMP1 {

    /**
     * shopId and mpiShopNumber come from separate keys and are independent ints; an absent key
     * leaves 0.
     */
    @SerializedName("ShopId")
    private int shopId;

    @SerializedName("MpiShopNumber")
    private int mpiShopNumber;

    @SerializedName("ShopName")
    private String shopName;


    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getMpiShopNumber() {
        return mpiShopNumber;
    }

    public void setMpiShopNumber(int mpiShopNumber) {
        this.mpiShopNumber = mpiShopNumber;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
