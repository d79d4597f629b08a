/*
 * Holds the upload state of one media file and its thumbnail, keyed by row_id. It records the
 * local paths, upload URLs, upload statuses for both files, the status of the add-media-file API
 * call, and the repair order id and VIN the media belongs to. Every value except row_id is a
 * String, statuses included, so no set of status values is fixed here. The object can cross
 * Android component boundaries as a Parcelable: writeToParcel writes twelve values in field order,
 * and CREATOR passes the Parcel to the protected constructor, which reads them back in that order.
 */
package com.elvimex.mpi.elvimex.models.mp1;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadMediaDBModel implements Parcelable {

    /**
     * The only int field; it comes first in the constructor and in the Parcel layout.
     */
    private int row_id;
    private String fileName = "fileName",
            mediaFormat = "mediaFormat",
            mediaLocalPath = "mediaLocalPath",
            mediaUploadURL = "mediaUploadURL",
            mediaUploadedStatus = "mediaUploadedStatus";
    private String thumbnailLocalPath = "thumbnailLocalPath",
            thumbnailUploadURL = "thumbnailUploadURL",
            thumbnailUploadedStatus = "thumbnailUploadedStatus";
    private String addMediaFileAPIStatus = "addMediaFileAPIStatus";
    /**
     * The repair order id is held as a String here, unlike the int RepairOrderID of the response
     * model, so values moving between the two need converting.
     */
    private String roId = "roId";
    private String vin = "vin";


    /**
     * All twelve fields are set from arguments in declaration order, the same order the Parcel
     * layout uses.
     */
    public UploadMediaDBModel(int row_id, String fileName, String mediaFormat, String mediaLocalPath, String mediaUploadURL, String mediaUploadedStatus, String thumbnailLocalPath, String thumbnailUploadURL, String thumbnailUploadedStatus, String addMediaFileAPIStatus, String roId, String vin) {
        this.row_id = row_id;
        this.fileName = fileName;
        this.mediaFormat = mediaFormat;
        this.mediaLocalPath = mediaLocalPath;
        this.mediaUploadURL = mediaUploadURL;
        this.mediaUploadedStatus = mediaUploadedStatus;
        this.thumbnailLocalPath = thumbnailLocalPath;
        this.thumbnailUploadURL = thumbnailUploadURL;
        this.thumbnailUploadedStatus = thumbnailUploadedStatus;
        this.addMediaFileAPIStatus = addMediaFileAPIStatus;
        this.roId = roId;
        this.vin = vin;
    }

    public int getRow_id() {
        return row_id;
    }

    public void setRow_id(int row_id) {
        this.row_id = row_id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMediaFormat() {
        return mediaFormat;
    }

    public void setMediaFormat(String mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public String getMediaLocalPath() {
        return mediaLocalPath;
    }

    public void setMediaLocalPath(String mediaLocalPath) {
        this.mediaLocalPath = mediaLocalPath;
    }

    public String getMediaUploadURL() {
        return mediaUploadURL;
    }

    public void setMediaUploadURL(String mediaUploadURL) {
        this.mediaUploadURL = mediaUploadURL;
    }

    public String getMediaUploadedStatus() {
        return mediaUploadedStatus;
    }

    public void setMediaUploadedStatus(String mediaUploadedStatus) {
        this.mediaUploadedStatus = mediaUploadedStatus;
    }

    public String getThumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public String getThumbnailUploadURL() {
        return thumbnailUploadURL;
    }

    public void setThumbnailUploadURL(String thumbnailUploadURL) {
        this.thumbnailUploadURL = thumbnailUploadURL;
    }

    public String getThumbnailUploadedStatus() {
        return thumbnailUploadedStatus;
    }

    public void setThumbnailUploadedStatus(String thumbnailUploadedStatus) {
        this.thumbnailUploadedStatus = thumbnailUploadedStatus;
    }

    public String getAddMediaFileAPIStatus() {
        return addMediaFileAPIStatus;
    }

    public void setAddMediaFileAPIStatus(String addMediaFileAPIStatus) {
        this.addMediaFileAPIStatus = addMediaFileAPIStatus;
    }

    public String getRoId() {
        return roId;
    }

    public void setRoId(String roId) {
        this.roId = roId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Reads one int and then eleven Strings in exactly the order writeToParcel wrote them. A field
     * added or moved on one side only would shift every later value and break the casts.
     */
    protected UploadMediaDBModel(Parcel in) {
        // writeValue stored row_id as an Integer, so the cast unboxes the value returned by
        // readValue.
        row_id = (int) in.readValue(int.class.getClassLoader());
        fileName = (String) in.readValue(String.class.getClassLoader());
        mediaFormat = (String) in.readValue(String.class.getClassLoader());
        mediaLocalPath = (String) in.readValue(String.class.getClassLoader());
        mediaUploadURL = (String) in.readValue(String.class.getClassLoader());
        mediaUploadedStatus = (String) in.readValue(String.class.getClassLoader());
        thumbnailLocalPath = (String) in.readValue(String.class.getClassLoader());
        thumbnailUploadURL = (String) in.readValue(String.class.getClassLoader());
        thumbnailUploadedStatus = (String) in.readValue(String.class.getClassLoader());
        addMediaFileAPIStatus = (String) in.readValue(String.class.getClassLoader());
        roId = (String) in.readValue(String.class.getClassLoader());
        vin = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag with each value, so a null String comes back as null
        // instead of failing.
        dest.writeValue(row_id);
        dest.writeValue(fileName);
        dest.writeValue(mediaFormat);
        dest.writeValue(mediaLocalPath);
        dest.writeValue(mediaUploadURL);
        dest.writeValue(mediaUploadedStatus);
        dest.writeValue(thumbnailLocalPath);
        dest.writeValue(thumbnailUploadURL);
        dest.writeValue(thumbnailUploadedStatus);
        dest.writeValue(addMediaFileAPIStatus);
        dest.writeValue(roId);
        dest.writeValue(vin);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild single objects and arrays of this
     * type.
     */
    public static final Parcelable.Creator<UploadMediaDBModel> CREATOR = new Parcelable.Creator<UploadMediaDBModel>() {
        @Override
        public UploadMediaDBModel createFromParcel(Parcel in) {
            return new UploadMediaDBModel(in);
        }

        @Override
        public UploadMediaDBModel[] newArray(int size) {
            // The returned array has the requested length, and its elements start as null.
            return new UploadMediaDBModel[size];
        }
    };
}
