/*
 * Describes a GET request for the media of one vehicle, identified by a VIN placed in the URL
 * path.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.GetRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

public class GetMediaForVINRequestModel extends GetRequestModel {
    private transient String mVIN;

    public String getVIN() {
        return mVIN;
    }

    public void setVIN(String vin) {
        mVIN = vin;
    }

    public GetMediaForVINRequestModel(String vin) {
        mVIN = vin;
    }

    @Override
    public String getHostURL() {
        // The VIN is appended without encoding, so a null VIN yields the segment "null".
        return HTTPHelper.URLS.GET_MEDIA_FOR_VIN_URL + "/" + getVIN();
    }
}
