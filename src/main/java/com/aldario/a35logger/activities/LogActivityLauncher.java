/*
 * Maps vertical swipe gestures to screens of the log viewer: a bottom-to-top swipe opens the log
 * file list, a top-to-bottom swipe opens the console for the current log file, and horizontal
 * swipes do nothing. The file path and name held here are read only when the console is launched,
 * so the setters must be called before that swipe or both extras are sent as null.
 */
package com.aldario.a35logger.activities;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.ActivityOptionsCompat;

import com.aldario.a35logger.gestures.IGestureHandler;
import com.aldario.a35loggerproj.R;

public class LogActivityLauncher implements IGestureHandler {
    /**
     * Passed to the console screen as its file path extra; null until setCurrentLogFilePath runs.
     */
    private String mFilePath;
    private String mFileName;

    public void setCurrentLogFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setCurrentLogFileName(String fileName) {
        mFileName = fileName;
    }

    @Override
    public void onSwipeBottomToTop(Context context) {
        launchLogFilesActivity(context);
    }

    @Override
    public void onSwipeTopToBottom(Context context) {
        launchLogConsoleActivity(context);
    }

    @Override
    public void onSwipeLeftToRight(Context context) {

    }

    @Override
    public void onSwipeRightToLeft(Context context) {

    }

    /**
     * Both launches pass their enter and exit animations through the options bundle, so the new
     * screen slides in vertically.
     */
    private void launchLogFilesActivity(Context context) {
        Intent logsIntent = new Intent(context, LogsActivity.class);
        ActivityOptionsCompat activityOptionsCompat =
                ActivityOptionsCompat
                        .makeCustomAnimation(context, R.anim.slide_in_bottom_to_top,
                                R.anim.slide_out_anim_bottom_to_top);
        context.startActivity(logsIntent, activityOptionsCompat.toBundle());
    }

    private void launchLogConsoleActivity(Context context) {
        Intent logsIntent = new Intent(context, LogConsoleActivity.class);
        logsIntent.putExtra(LogConsoleActivity.EXTRA_FILEPATH, mFilePath);
        logsIntent.putExtra(LogConsoleActivity.EXTRA_TITLE, mFileName);
        ActivityOptionsCompat activityOptionsCompat =
                ActivityOptionsCompat
                        .makeCustomAnimation(context, R.anim.slide_in_top_to_bottom,
                                R.anim.slide_out_top_to_bottom);
        context.startActivity(logsIntent, activityOptionsCompat.toBundle());
    }

}
