/*
 * Describes one media item as Gson maps it from the JSON keys named by each SerializedName. It
 * also holds transient local state: selection, whether the URL is a file path, a Base64 payload, a
 * local path and database id, sync and new-media flags, a previous repair order id and a local
 * file creation time. Every accessor reads or writes its field directly, except getMediaUrl, which
 * gives an empty string in place of a null URL.
 */
package com.elvimex.mpi.elvimex.models;

import com.google.gson.annotations.SerializedName;

public class MediaModel{
    /**
     * Numeric fields default to 0 when their JSON key is absent, so 0 cannot be told apart from a
     * missing value.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("displayOrder")
    private int mDisplayOrder;

    @SerializedName("mediaUrl")
    private String mMediaUrl;

    @SerializedName("repairOrderId")
    private String mRepairOrderId;

    @SerializedName("recommendationResultId")
    private int mRecommendationResultId;

    @SerializedName("mediaTypeId")
    private int mMediaTypeId;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("createdBy")
    private String mCreatedBy;

    @SerializedName("createdAt")
    private String mCreatedAtDateString;

    /**
     * Gson skips transient fields, so any JSON round trip drops them; after deserialization they
     * hold false, 0 or null.
     */
    private transient boolean mIsSelected;
    private transient boolean mUrlIsFilePath;
    private transient String mBase64String;
    private transient String mAbsoluteLocalPath;
    private transient long mLocalDatabaseId;
    private transient boolean mIsSyncing;
    private transient boolean mIsNewMedia;
    /**
     * Lets an item carry a previous repair order id alongside mRepairOrderId, which is the one
     * serialized.
     */
    private transient String mOldRepairOrderId;
    /**
     * Boxed Long, so null stands apart from zero for an unknown creation time;
     * getDateLocalFileCreated can return null, and unboxing that into a long throws.
     */
    private transient Long mDateLocalFileCreated;

    public String getCreatedAtDateString(){
        return mCreatedAtDateString;
    }

    public void setCreatedAtDateString(String mCreatedAtDateString) {
        this.mCreatedAtDateString = mCreatedAtDateString;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String mCreatedBy) {
        this.mCreatedBy = mCreatedBy;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int mDisplayOrder) {
        this.mDisplayOrder = mDisplayOrder;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getMediaTypeId() {
        return mMediaTypeId;
    }

    public void setMediaTypeId(int mMediaTypeId) {
        this.mMediaTypeId = mMediaTypeId;
    }

    public String getMediaUrl() {
        // Callers get an empty string, never null, for a missing URL, so string methods work on
        // the result without a null check; setMediaUrl still stores null as given.
        return mMediaUrl == null ? "" : mMediaUrl;
    }

    public void setMediaUrl(String mMediaUrl) {
        this.mMediaUrl = mMediaUrl;
    }

    public int getRecommendationResultId() {
        return mRecommendationResultId;
    }

    public void setRecommendationResultId(int mRecommendationResultId) {
        this.mRecommendationResultId = mRecommendationResultId;
    }

    public String getRepairOrderId() {
        return mRepairOrderId;
    }

    public void setRepairOrderId(String mRepairOrderId) {
        this.mRepairOrderId = mRepairOrderId;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    /**
     * The flag is kept apart from the URL text, so it is read from here and not inferred from the
     * contents of mMediaUrl.
     */
    public boolean getUrlIsFilePath() {
        return mUrlIsFilePath;
    }

    public void setUrlIsFilePath(boolean mUrlIsFilePath) {
        this.mUrlIsFilePath = mUrlIsFilePath;
    }

    public String getBase64String() {
        return mBase64String;
    }

    public void setBase64String(String mBase64String) {
        this.mBase64String = mBase64String;
    }

    public long getLocalDatabaseId() {
        return mLocalDatabaseId;
    }

    public void setLocalDatabaseId(long mLocalDatabaseId) {
        this.mLocalDatabaseId = mLocalDatabaseId;
    }

    public String getAbsoluteLocalPath() {
        return mAbsoluteLocalPath;
    }

    public void setAbsoluteLocalPath(String mAbsoluteLocalPath) {
        this.mAbsoluteLocalPath = mAbsoluteLocalPath;
    }

    public boolean getIsSyncing() {
        return mIsSyncing;
    }

    public void setIsSyncing(boolean mIsSyncing) {
        this.mIsSyncing = mIsSyncing;
    }

    public boolean getIsNewMedia() {
        return mIsNewMedia;
    }

    public void setIsNewMedia(boolean mIsNewMedia) {
        this.mIsNewMedia = mIsNewMedia;
    }

    public Long getDateLocalFileCreated() {
        return mDateLocalFileCreated;
    }

    public void setDateLocalFileCreated(Long mDateLocalFileCreated) {
        this.mDateLocalFileCreated = mDateLocalFileCreated;
    }

    public String getOldRepairOrderId() {
        return mOldRepairOrderId;
    }

    public void setOldRepairOrderId(String mOldRepairOrderId) {
        this.mOldRepairOrderId = mOldRepairOrderId;
    }
}
