/*
 * Describes a GET request for repair orders that carries two boolean filters as query parameters.
 * Both flags are transient, so they reach the server only through the URL built in getHostURL.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.GetRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

public class GetAllRepairOrderExcludedRequestModel extends GetRequestModel {

    private transient boolean mExcludeWithoutMedia;

    public boolean getExcludeWithoutMedia() {
        return mExcludeWithoutMedia;
    }

    public void setExcludeWithoutMedia(boolean excludeWithoutMedia) {
        mExcludeWithoutMedia = excludeWithoutMedia;
    }

    private transient boolean mShowMyAlbumsOnly;

    public boolean getShowMyAlbumsOnly() {
        return mShowMyAlbumsOnly;
    }

    public void setShowMyAlbumsOnly(boolean showMyAlbumsOnly) {
        mShowMyAlbumsOnly = showMyAlbumsOnly;
    }

    /**
     * The second argument is stored in mShowMyAlbumsOnly, and that field feeds the
     * excludeUnassigned query parameter.
     */
    public GetAllRepairOrderExcludedRequestModel(boolean excludeWithoutMedia, boolean excludeUnAssigned) {
        mExcludeWithoutMedia = excludeWithoutMedia;
        mShowMyAlbumsOnly = excludeUnAssigned;
    }

    @Override
    public String getHostURL() {
        // The booleans concatenate as "true" or "false", so (true, false) gives
        // "?excludeWithoutMedia=true&excludeUnassigned=false".
        return HTTPHelper.URLS.GET_ALL_REPAIR_ORDERS_URL + "?excludeWithoutMedia=" +
                getExcludeWithoutMedia() + "&excludeUnassigned=" + getShowMyAlbumsOnly();
    }
}
