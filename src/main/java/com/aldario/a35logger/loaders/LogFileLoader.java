/*
 * Loads the lines of one log file on a background thread through an AsyncTaskLoader, handing the
 * reading to A35LogFileHelper with the path given at construction.
 */
package com.aldario.a35logger.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.aldario.a35logger.logging.A35LogFileHelper;

import java.util.List;

public class LogFileLoader extends AsyncTaskLoader<List<String>> {
    /**
     * TAG goes to the helper along with the path on each load.
     */
    private static final String TAG = LogFileLoader.class.getSimpleName();
    private final String mFilePath;

    public LogFileLoader(Context context, String filePath) {
        super(context);
        mFilePath = filePath;
    }

    @Override
    public List<String> loadInBackground() {
        return A35LogFileHelper.getLogsFromFile(TAG, mFilePath);
    }
}
