/*
 * Describes a GET request for inactive repair orders, filtered by search text that getHostURL
 * encodes into a single URL path segment. The encoding step keeps spaces and reserved characters
 * from splitting or corrupting the path.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.GetRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetInactiveRepairOrdersRequestModel extends GetRequestModel {
    private transient String mSearchText;

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    @Override
    public String getHostURL() {
        // The search text is encoded as a single path segment. "abc" gives
        // ".../inactive/search/abc", and null gives the segment "null".
        return HTTPHelper.URLS.GET_ALL_REPAIR_ORDERS_URL + "/inactive/search/" + encodeSegment(String.valueOf(getSearchText()));
    }

    /**
     * URLEncoder produces form encoding, where a space becomes "+", which a path does not read as
     * a space. Replacing "+" with "%20" turns "brake pad" into "brake%20pad". A literal "+" is
     * already "%2B" by then, so the replace leaves it alone.
     */
    private static String encodeSegment(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this checked exception is
            // rethrown unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    public GetInactiveRepairOrdersRequestModel(String searchText) {
        mSearchText = searchText;
    }
}
