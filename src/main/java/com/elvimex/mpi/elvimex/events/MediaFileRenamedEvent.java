/*
 * Carries one media name string set at construction; TAG is a public constant built from the class
 * name.
 */
package com.elvimex.mpi.elvimex.events;

public class MediaFileRenamedEvent {
    public static final String TAG = "ap_" + MediaFileRenamedEvent.class.getSimpleName();

    private String mMediaName;
    public String getMediaName() {
        return mMediaName;
    }
    public MediaFileRenamedEvent(String mediaName){
        mMediaName = mediaName;
    }
}
