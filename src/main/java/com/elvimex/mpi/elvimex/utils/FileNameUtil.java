/*
 * Builds timestamped media file names: audio and video names start with a slash and use local time
 * to the second, the image name has no leading slash, and the thumbnail name uses epoch
 * milliseconds.
 */
package com.elvimex.mpi.elvimex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameUtil {
    public static final String TAG = Globals.SEARCH_STRING + FileNameUtil.class.getSimpleName();
    private static final String FORWARD_SLASH = "/";
    private static final String AUDIO = "AUD_";
    private static final String VIDEO = "VID_";
    public static final String VIDEO_FORMAT_NAME = "mp4";
    public static final String IMAGE_FORMAT_NAME = "jpg";
    private static final String IMAGE = "IMG_";
    private static final String VIDEO_EXTENSION = ".mp4";
    private static final String AUDIO_EXTENSION = ".m4a";
    private static final String IMAGE_EXTENSION = ".jpg";
    private static final String THUMBNAIL_EXTENSION = ".png";
    private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";


    /**
     * Formats the current time with the pattern yyyyMMdd_HHmmss in Locale.US so the digits stay
     * ASCII; two calls within the same second give the same stamp and so the same file name.
     */
    private static String getTimeStamp() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Milliseconds since the epoch, so thumbnail names differ unless two are made in the same
     * millisecond.
     */
    private static String getTimeStampForThumbnail() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String generateAudioFileName() {
        // The result has the form /AUD_yyyyMMdd_HHmmss.m4a, with the leading slash as part of the
        // name.
        return FORWARD_SLASH.concat(AUDIO).concat(getTimeStamp()).concat(AUDIO_EXTENSION);
    }

    public static String generateVideoFileName() {
        return FORWARD_SLASH.concat(VIDEO).concat(getTimeStamp()).concat(VIDEO_EXTENSION);
    }

    /**
     * Unlike the audio and video names, this one has no leading slash.
     */
    public static String generateImageFileName() {
        return IMAGE.concat(getTimeStamp()).concat(IMAGE_EXTENSION);
    }

    public static String generateThumbnailFileName() {
        return IMAGE.concat(getTimeStampForThumbnail()).concat(THUMBNAIL_EXTENSION);
    }
}
