/*
 * Holds a repair order's fields as Gson maps them from the JSON keys given by each SerializedName.
 * It adds local-only flags and a local database id. getFormattedCreatedAtDate reshapes the
 * createdAt text into a display string. The two selection accessor pairs,
 * getIsSelected/setIsSelected and isSelected/setSelected, read and write the same mIsSelected
 * field.
 */
package com.elvimex.mpi.elvimex.models;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;

public class BaseRepairOrderModel {

    //region Instance Variables

    @SerializedName("dmsRepairOrderNumber")
    private String mDMSRepairOrderNumber;

    @SerializedName("id")
    private String mID;

    @SerializedName("vin")
    private String mVIN;

    @SerializedName("createdAt")
    private String mCreatedAtDate;

    @SerializedName("defaultThumbnail")
    private String mDefaultThumbnailUrl;

    @SerializedName("imageCount")
    private int mImageCount;

    /**
     * Transient, so Gson neither reads nor writes these; after deserialization they hold false or
     * 0 until set.
     */
    private transient boolean mIsSelected;
    private transient boolean mIsSyncing;
    private transient long mLocalDatabaseId;
    private transient boolean mIsOfflineAlbum;

    //endregion

    //region constructors

    public BaseRepairOrderModel(){

    }

    //endregion

    //region public methods

    public String getCreatedAtDate() {
        return mCreatedAtDate;
    }

    public void setCreatedAtDate(String mCreatedAtDate) {
        this.mCreatedAtDate = mCreatedAtDate;
    }

    public String getDMSRepairOrderNumber() {
        return mDMSRepairOrderNumber;
    }

    public void setDMSRepairOrderNumber(String mDMSRepairOrderNumber) {
        this.mDMSRepairOrderNumber = mDMSRepairOrderNumber;
    }

    public String getID() {
        return mID;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    public String getVIN() {
        return mVIN;
    }

    public void setVIN(String mVIN) {
        this.mVIN = mVIN;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public String getDefaultThumbnailUrl() {
        return mDefaultThumbnailUrl;
    }

    public void setDefaultThumbnailUrl(String mDefaultThumbnailUrl) {
        this.mDefaultThumbnailUrl = mDefaultThumbnailUrl;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public void setImageCount(int mImageCount) {
        this.mImageCount = mImageCount;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public boolean getIsSyncing() {
        return mIsSyncing;
    }

    public void setIsSyncing(boolean mIsSyncing) {
        this.mIsSyncing = mIsSyncing;
    }

    public long getLocalDatabaseId() {
        return mLocalDatabaseId;
    }

    public void setLocalDatabaseId(long mLocalDatabaseId) {
        this.mLocalDatabaseId = mLocalDatabaseId;
    }

    public boolean getIsOfflineAlbum() {
        return mIsOfflineAlbum;
    }

    public void setIsOfflineAlbum(boolean mIsOfflineAlbum) {
        this.mIsOfflineAlbum = mIsOfflineAlbum;
    }

    /**
     * Builds a date string from the creation date, parses it and
     * returns it in the display format.
     * @return The formatted creation date, or the raw creation date if it cannot be parsed.
     */
    public String getFormattedCreatedAtDate(){

        // Characters 0–9 must hold the yyyy-MM-dd date and 11–18 the HH:mm:ss time; a null
        // mCreatedAtDate, or one shorter than 19 characters, throws here, before the try, so the
        // raw-string fallback does not apply to it.
        String date = mCreatedAtDate.substring(0, 10);
        String time = mCreatedAtDate.substring(11, 19);

        // Dashes become slashes so the text matches the yyyy/MM/dd HH:mm:ss parser below.
        date = date.replace('-', '/');

        date += " " + time;

        // Output pattern: abbreviated weekday and month, day, four-digit year, hour as k (1 to
        // 24), unpadded minute and an AM/PM marker, all in the device's default locale.
        final String INPUT_STRING_PATTERN = "EEE MMM d, yyyy k:m a";

        SimpleDateFormat formatter = new SimpleDateFormat(INPUT_STRING_PATTERN);
        try {
            // Anything after index 18, such as a zone suffix, is dropped; parsing and formatting
            // both use the default time zone, so the printed clock time equals the digits in the
            // source.
            return formatter.format(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date));
        } catch (Exception ex){
            // Only failures raised inside the try fall back to the unmodified createdAt string.
            return mCreatedAtDate;
        }
    }

    //endregion
}
