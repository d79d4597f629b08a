/*
 * Holds one repair order ID and VIN together with a list of MediaDetailMP1 entries, filled by Gson
 * from the RepairOrderID, VIN and MediaDetail keys or built through the constructor.
 */
package com.elvimex.mpi.elvimex.apis.responses.mp1;

import com.elvimex.mpi.elvimex.models.mp1.MediaDetailMP1;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMediaForVINResponseModelMP1 {

    @SerializedName("RepairOrderID")
    private int repairOrderID;
    @SerializedName("VIN")
    private String vIN;
    @SerializedName("MediaDetail")
    private List<MediaDetailMP1> mediaDetail = null;

    public GetMediaForVINResponseModelMP1(int repairOrderID, String vIN, List<MediaDetailMP1> mediaDetail) {
        this.repairOrderID = repairOrderID;
        this.vIN = vIN;
        this.mediaDetail = mediaDetail;
    }

    public int getRepairOrderID() {
        return repairOrderID;
    }

    public void setRepairOrderID(int repairOrderID) {
        this.repairOrderID = repairOrderID;
    }

    public String getVIN() {
        return vIN;
    }

    public void setVIN(String vIN) {
        this.vIN = vIN;
    }

    public List<MediaDetailMP1> getMediaDetail() {
        return mediaDetail;
    }

    public void setMediaDetail(List<MediaDetailMP1> mediaDetail) {
        this.mediaDetail = mediaDetail;
    }

}
