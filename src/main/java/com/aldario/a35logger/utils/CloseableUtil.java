package com.aldario.a35logger.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams for the log helpers. It logs through android.util.Log, as it runs on the log
 * thread itself.
 */
public class CloseableUtil {

    private CloseableUtil() {
    }

    /**
     * Closes the closeable; null is ignored and a failure is only logged.
     */
    public static void close(String tag, Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(tag, "Error closing " + closeable, e);
        }
    }
}
