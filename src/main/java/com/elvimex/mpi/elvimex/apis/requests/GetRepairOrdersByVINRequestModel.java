/*
 * Describes a GET request for the repair orders of one vehicle, identified by a VIN placed in the
 * URL path.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.GetRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

public class GetRepairOrdersByVINRequestModel extends GetRequestModel {
    private transient String mVIN;

    public String getVIN() {
        return mVIN;
    }

    public void setVIN(String vin) {
        mVIN = vin;
    }

    public GetRepairOrdersByVINRequestModel(String vin) {
        mVIN = vin;
    }

    @Override
    public String getHostURL() {
        // The VIN is appended raw with no encoding, and a null VIN becomes the literal segment
        // "null".
        return HTTPHelper.URLS.GET_REPAIR_ORDERS_FOR_VIN_URL + "/" + getVIN();
    }
}
