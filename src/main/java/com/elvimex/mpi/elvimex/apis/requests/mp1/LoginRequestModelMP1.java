/*
 * POST request that sends a dealership identifier, user name and password to the authentication
 * endpoint, and tells the caller to send neither the auth token nor the org cache key with it.
 */
package com.elvimex.mpi.elvimex.apis.requests.mp1;

import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.google.gson.annotations.SerializedName;

/**
 * Public class for required LoginRequestModelMP1 methods
 */
public class LoginRequestModelMP1 extends PostRequestModel {
    @SerializedName("DealershipIdentifier")
    private String dealershipIdentifier;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("Password")
    private String password;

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

    /**
     * All three credentials are required at construction; there is no no-argument constructor.
     */
    public LoginRequestModelMP1(String dealershipIdentifier, String userName, String password) {
        this.dealershipIdentifier = dealershipIdentifier;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Unlike the other requests here, this path sits under api/Photo rather than api/v1.
     */
    @Override
    public String getHostURL() {
        return "https://mobileapi.vendor.example/3.19.30.12/api/Photo/AuthenticateUser";
    }

    /**
     * Override Auth token for login request
     * @return if include token
     */
    @Override
    public boolean getIncludeAuthToken() {
        return  false;
    }

    /**
     * The org cache key default of true is switched off too; among these requests only this class
     * overrides either header flag.
     */
    @Override
    public boolean getIncludeOrgCacheKey() {
        return  false;
    }
}
