package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.DeleteRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

/**
 * Logout is a DELETE whose only parameter is in the query string.
 */
public class LogoutRequestModel extends DeleteRequestModel {
    private final String mUserCacheKey;

    public LogoutRequestModel(String userCacheKey) {
        mUserCacheKey = userCacheKey;
    }

    @Override
    public String getHostURL() {
        // The key is the one given at construction, so no session needs to be active when the URL
        // is built.
        return HTTPHelper.URLS.LOGOUT_URL + "?userCacheKey=" + mUserCacheKey;
    }
}
