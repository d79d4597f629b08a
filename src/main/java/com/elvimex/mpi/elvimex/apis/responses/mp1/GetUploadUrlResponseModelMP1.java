/*
 * Carries a file name plus media and thumbnail upload URLs, read from JSON via Gson and passed
 * between Android components as a Parcelable. writeToParcel packs the three strings into one array
 * in a fixed order. The Parcel constructor, reached through CREATOR, unpacks them by position, so
 * the two must stay in step.
 */
package com.elvimex.mpi.elvimex.apis.responses.mp1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetUploadUrlResponseModelMP1 implements Parcelable{

    @SerializedName("FileName")
    private String fileName;
    @SerializedName("MediaUploadUrl")
    private String mediaUploadUrl;
    @SerializedName("MediaUploadThumbnailUrl")
    private String mediaUploadThumbnailUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMediaUploadUrl() {
        return mediaUploadUrl;
    }

    public void setMediaUploadUrl(String mediaUploadUrl) {
        this.mediaUploadUrl = mediaUploadUrl;
    }

    public String getMediaUploadThumbnailUrl() {
        return mediaUploadThumbnailUrl;
    }

    public void setMediaUploadThumbnailUrl(String mediaUploadThumbnailUrl) {
        this.mediaUploadThumbnailUrl = mediaUploadThumbnailUrl;
    }

    public GetUploadUrlResponseModelMP1(String fileName, String mediaUploadUrl, String mediaUploadThumbnailUrl) {
        this.fileName = fileName;
        this.mediaUploadUrl = mediaUploadUrl;
        this.mediaUploadThumbnailUrl = mediaUploadThumbnailUrl;
    }

    public GetUploadUrlResponseModelMP1(Parcel source) {
        // Reads the values in the same order writeToParcel writes them
        String[] arr = new String[3];
        source.readStringArray(arr);
        fileName = arr[0];
        mediaUploadUrl = arr[1];
        mediaUploadThumbnailUrl = arr[2];
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is file name, upload URL, then thumbnail URL. Reordering or adding a field
        // needs the same change in the Parcel constructor. The flags argument is not used.
        parcel.writeStringArray(new String[]{fileName,mediaUploadUrl,mediaUploadThumbnailUrl});
    }

    /**
     * Android looks up this static field by name to rebuild instances. newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public GetUploadUrlResponseModelMP1 createFromParcel(Parcel parcel) {
            return new GetUploadUrlResponseModelMP1(parcel);
        }

        @Override
        public GetUploadUrlResponseModelMP1[] newArray(int size) {
            return new GetUploadUrlResponseModelMP1[size];
        }
    };
}
