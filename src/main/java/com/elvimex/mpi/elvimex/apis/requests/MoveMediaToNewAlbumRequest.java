/*
 * Describes a POST request that moves media items from one repair order to another. It sends the
 * two order ids and the item id list as JSON, and keeps a local database id and a MediaModel on
 * the object, out of the JSON. With no constructor, both order ids start at 0 until their setters
 * are called.
 */
package com.elvimex.mpi.elvimex.apis.requests;

import com.elvimex.mpi.elvimex.apis.requests.base.PostRequestModel;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MoveMediaToNewAlbumRequest extends PostRequestModel {
    /**
     * Sent as "currentRepairOrderId"; if never set it goes out as 0.
     */
    @SerializedName("currentRepairOrderId")
    private int mCurrentRepairOrderId;

    public int getCurrentRepairOrderId() {
        return mCurrentRepairOrderId;
    }

    public void setCurrentRepairOrderId(int currentRepairOrderId) {
        mCurrentRepairOrderId = currentRepairOrderId;
    }

    @SerializedName("newRepairOrderId")
    private int mNewRepairOrderId;

    public int getNewRepairOrderId() {
        return mNewRepairOrderId;
    }

    public void setNewRepairOrderId(int newRepairOrderId) {
        mNewRepairOrderId = newRepairOrderId;
    }

    /**
     * Transient, so neither this id nor the MediaModel below is serialized; they travel with the
     * request only on the client side.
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
     * Serialized under the key "mediaItemIds".
     */
    @SerializedName("mediaItemIds")
    private ArrayList<Integer> mMediaIdsToMove;

    public ArrayList<Integer> getMediaIdsToMove() {
        // Creating the list lazily lets callers add ids through the getter, and it also replaces a
        // null left by setMediaIdsToMove(null).
        if(mMediaIdsToMove == null)
            mMediaIdsToMove = new ArrayList<>();

        return mMediaIdsToMove;
    }

    public void setMediaIdsToMove(ArrayList<Integer> mediaIdsToMove) {
        mMediaIdsToMove = mediaIdsToMove;
    }

    @Override
    public String getHostURL() {
        return HTTPHelper.URLS.MOVE_MEDIA_TO_NEW_ALBUM_URL;
    }
}
