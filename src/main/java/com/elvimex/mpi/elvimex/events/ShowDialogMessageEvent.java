package com.elvimex.mpi.elvimex.events;

/**
 * Asks the foreground BaseActivity to show a dialog with a title and a message.
 * runOnUiThread is true when the event is posted from a background thread, so the dialog is
 * built on the UI thread.
 */
public class ShowDialogMessageEvent {
    private String mTitle;
    public String getTitle() { return mTitle; }

    private String mMessage;
    public String getMessage() { return mMessage; }

    private boolean mRunOnUiThread;
    public boolean getRunOnUiThread() { return mRunOnUiThread; }

    public ShowDialogMessageEvent(String title, String message, boolean runOnUiThread) {
        mTitle = title;
        mMessage = message;
        mRunOnUiThread = runOnUiThread;
    }
}
