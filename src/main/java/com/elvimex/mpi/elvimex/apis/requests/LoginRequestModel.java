/*
 * Describes the login POST request, whose three credential fields are serialized under the JSON
 * keys named in their annotations. It also overrides two header flags, the auth token and the org
 * cache key, which other requests here leave to the base class.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.google.gson.annotations.SerializedName;

public class LoginRequestModel extends PostRequestModel {
    @SerializedName("applicationCacheKey")
    private String mApplicationCacheKey;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("password")
    private String mPassword;

    public String getApplicationCacheKey() {
        return mApplicationCacheKey;
    }

    public void setApplicationCacheKey(String value) {
        mApplicationCacheKey = value;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String value) {
        mUsername = value;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String value) {
        mPassword = value;
    }

    /**
     * The arguments come in the order username, password, cache key, which differs from the order
     * the fields are declared in.
     */
    public LoginRequestModel(String username, String password, String applicationCacheKey) {
        mApplicationCacheKey = applicationCacheKey;

        mUsername = username;
        mPassword = password;
    }


    @Override
    public String getHostURL() {
        return HTTPHelper.URLS.LOGIN_URL;
    }

    /**
     * Returns false, where the other requests in these files inherit this flag from the base
     * class.
     */
    @Override
    public boolean getIncludeAuthToken() {
        return false;
    }

    @Override
    public boolean getIncludeOrgCacheKey() {
        return false;
    }
}
