/*
 * Describes a POST request that uploads a media item. Its description, recommendation result,
 * repair order and media type ids are serialized to JSON under their annotated keys. The local
 * database id and MediaModel are transient and stay on the client. Subclasses reuse this body and
 * replace only getHostURL, so the audio, image and video uploads differ in endpoint alone.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.google.gson.annotations.SerializedName;

public class UploadMediaRequest extends PostRequestModel {
    @SerializedName("description")
    private String mDescription;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * An int with no constructor to set it, so any id that is never set is sent as 0, and this
     * holds for the other int fields too.
     */
    @SerializedName("recommendationResultId")
    private int mRecommendationResultId;

    public int getRecommendationResultId() {
        return mRecommendationResultId;
    }

    public void setRecommendationResultId(int recommendationResultId) {
        mRecommendationResultId = recommendationResultId;
    }

    @SerializedName("repairOrderId")
    private int mRepairOrderId;

    public int getRepairOrderId() {
        return mRepairOrderId;
    }

    public void setRepairOrderId(int repairOrderId) {
        mRepairOrderId = repairOrderId;
    }

    @SerializedName("mediaTypeId")
    private int mMediaTypeId;

    public int getMediaTypeId() {
        return mMediaTypeId;
    }

    public void setMediaTypeId(int mediaTypeId) {
        mMediaTypeId = mediaTypeId;
    }

    /**
     * Transient, so it is excluded from the JSON; together with mMediaModel it lets the caller
     * match a finished upload back to its local record.
     */
    private transient long mLocalDatabaseId;

    public long getLocalDatabaseId() {
        return mLocalDatabaseId;
    }

    public void setLocalDatabaseId(long localDatabaseId) {
        mLocalDatabaseId = localDatabaseId;
    }

    private transient MediaModel mMediaModel;

    public MediaModel getMediaModel() {
        return mMediaModel;
    }

    public void setMediaModel(MediaModel mediaModel) {
        mMediaModel = mediaModel;
    }

    /**
     * The generic upload endpoint, which each media-specific subclass overrides with its own URL.
     */
    @Override
    public String getHostURL() {
        return HTTPHelper.URLS.UPLOAD_MEDIA_URL;
    }
}
