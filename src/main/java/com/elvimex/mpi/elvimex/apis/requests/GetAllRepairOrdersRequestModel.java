/*
 * Describes a GET request for all repair orders, sent to the base URL with no parameters.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.GetRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

public class GetAllRepairOrdersRequestModel extends GetRequestModel{

    @Override
    public String getHostURL() {
        return HTTPHelper.URLS.GET_ALL_REPAIR_ORDERS_URL;
    }
}
