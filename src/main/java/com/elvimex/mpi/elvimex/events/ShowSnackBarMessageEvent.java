/*
 * Carries a message and an int display length. Both have setters, so unlike most events here, an
 * instance can change after construction.
 */
package com.elvimex.mpi.elvimex.events;

public class ShowSnackBarMessageEvent {
    private String mMessage;
    public String getMessage() { return mMessage; }
    public void setMessage(String message) { this.mMessage = message; }

    private int mLengthToDisplay;
    public int getLengthToDisplay() { return mLengthToDisplay; }
    public void setLengthToDisplay(int lengthToDisplay) {
        this.mLengthToDisplay = lengthToDisplay;
    }


    public ShowSnackBarMessageEvent(String message, int lengthToDisplay) {
        mMessage = message;
        mLengthToDisplay = lengthToDisplay;
    }
}
