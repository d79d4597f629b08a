/*
 * Describes a POST request that exchanges a refresh token for new credentials. It sends the
 * application cache key and the token as JSON, and both are fixed at construction because the
 * class has no setters.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequestModel extends PostRequestModel {
    @SerializedName("applicationCacheKey")
    private String mApplicationCacheKey;

    /**
     * Serialized under the JSON key "token", not "refreshToken".
     */
    @SerializedName("token")
    private String mRefreshToken;

    public RefreshTokenRequestModel(String applicationCacheKey, String refreshToken) {
        mApplicationCacheKey = applicationCacheKey;
        mRefreshToken = refreshToken;
    }
    @Override
    public String getHostURL() {
        return HTTPHelper.URLS.TOKEN_REFRESH_URL;
    }
}
