package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.GetRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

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
        // The search text is appended as given, without encoding. "abc" gives
        // ".../inactive/search/abc", and null gives the segment "null".
        return HTTPHelper.URLS.GET_ALL_REPAIR_ORDERS_URL + "/inactive/search/" + getSearchText();
    }

    public GetInactiveRepairOrdersRequestModel(String searchText) {
        mSearchText = searchText;
    }
}
