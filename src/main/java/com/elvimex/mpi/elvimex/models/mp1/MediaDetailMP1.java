/*
 * Holds one media item as exchanged in JSON through Gson. The annotated fields are read from and
 * written to the server keys named in @SerializedName. The transient fields keep only on-device
 * state (local file time, the syncing, selected and new flags, and the absolute local path), which
 * Gson neither writes nor fills. Objects come either from Gson through the empty constructor or
 * from the nine-argument constructor, and in both cases the transient fields start at null or
 * false until setters assign them.
 */
package com.elvimex.mpi.elvimex.models.mp1;

import com.google.gson.annotations.SerializedName;

public class MediaDetailMP1 {

    @SerializedName("MediaDetailId")
    private int mediaDetailId;

    @SerializedName("MediaTypeId")
    private int mediaTypeId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Caption")
    private String caption;

    /**
     * The creation time stays a raw String; nothing in this class parses or checks its format.
     */
    @SerializedName("CreatedAt")
    private String createdAt;

    @SerializedName("MediaSASUrl")
    private String mediaSASUrl;

    @SerializedName("MediaSASThumbnailUrl")
    private String mediaSASThumbnailUrl;

    @SerializedName("RoRecId")
    private int roRecId;

    @SerializedName("RoRecDescription")
    private String roRecDescription;

    /**
     * Boxed Long so that an unset time stays null instead of reading as 0; being transient, it is
     * never filled from JSON.
     */
    private transient Long dateLocalFileCreated;
    private transient boolean isSyncing;
    private transient boolean isSelected;
    private transient boolean isNewMedia;
    private transient String absoluteLocalPath;

    public int getMediaDetailId() {
        return mediaDetailId;
    }

    public void setMediaDetailId(int mediaDetailId) {
        this.mediaDetailId = mediaDetailId;
    }

    public int getMediaTypeId() {
        return mediaTypeId;
    }

    public void setMediaTypeId(int mediaTypeId) {
        this.mediaTypeId = mediaTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getMediaSASUrl() {
        return mediaSASUrl;
    }

    public void setMediaSASUrl(String mediaSASUrl) {
        this.mediaSASUrl = mediaSASUrl;
    }

    public String getMediaSASThumbnailUrl() {
        return mediaSASThumbnailUrl;
    }

    public void setMediaSASThumbnailUrl(String mediaSASThumbnailUrl) {
        this.mediaSASThumbnailUrl = mediaSASThumbnailUrl;
    }

    public int getRoRecId() {
        return roRecId;
    }

    public void setRoRecId(int roRecId) {
        this.roRecId = roRecId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getRoRecDescription() {
        return roRecDescription;
    }

    public void setRoRecDescription(String roRecDescription) {
        this.roRecDescription = roRecDescription;
    }

    public Long getDateLocalFileCreated() {
        return dateLocalFileCreated;
    }

    public void setDateLocalFileCreated(Long dateLocalFileCreated) {
        this.dateLocalFileCreated = dateLocalFileCreated;
    }

    /**
     * The setters drop the is prefix of the fields, so setSyncing, setSelected and setNewMedia
     * write isSyncing, isSelected and isNewMedia.
     */
    public boolean isSyncing() {
        return isSyncing;
    }

    public void setSyncing(boolean syncing) {
        isSyncing = syncing;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isNewMedia() {
        return isNewMedia;
    }

    public void setNewMedia(boolean newMedia) {
        isNewMedia = newMedia;
    }

    public String getAbsoluteLocalPath() {
        return absoluteLocalPath;
    }

    public void setAbsoluteLocalPath(String absoluteLocalPath) {
        this.absoluteLocalPath = absoluteLocalPath;
    }

    public MediaDetailMP1() {
    }

    /**
     * Constructor without the transient, local-only properties.
     */
    public MediaDetailMP1(int mediaDetailId, int mediaTypeId, String name,
                          String caption, String mediaSASUrl, String thumbnailSASUrl,
                          int roRecId, String roRecDescription,
                          String createdAt) {
        // Parameters arrive in a different order from the fields: createdAt is the last argument,
        // and the sixth argument, thumbnailSASUrl, lands in mediaSASThumbnailUrl. Callers must
        // therefore pass arguments by this signature, not by field order.
        this.mediaDetailId = mediaDetailId;
        this.mediaTypeId = mediaTypeId;
        this.name = name;
        this.caption = caption;
        this.createdAt = createdAt;
        this.mediaSASUrl = mediaSASUrl;
        this.mediaSASThumbnailUrl = thumbnailSASUrl;
        this.roRecId = roRecId;
        this.roRecDescription = roRecDescription;
    }
}
