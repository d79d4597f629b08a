package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.DeleteRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;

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
        // The key is read from the active user session when the URL is built, so a session must be
        // active at that moment.
        return HTTPHelper.URLS.LOGOUT_URL + "?userCacheKey=" + ElviMexCache.getActiveUserSession().getUserCacheKey();
    }
}
