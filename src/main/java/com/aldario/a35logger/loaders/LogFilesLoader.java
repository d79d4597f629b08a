/*
 * Lists the available log files on a background thread by asking A35Log, and the loader framework
 * delivers the list to its callbacks.
 */
package com.aldario.a35logger.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.aldario.a35logger.logging.A35Log;

import java.io.File;
import java.util.List;

public class LogFilesLoader extends AsyncTaskLoader<List<File>> {

    public LogFilesLoader(Context context) {
        super(context);
    }

    @Override
    public List<File> loadInBackground() {
        return A35Log.getAvailableLogFiles();
    }
}
