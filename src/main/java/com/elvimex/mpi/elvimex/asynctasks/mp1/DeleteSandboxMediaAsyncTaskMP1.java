package com.elvimex.mpi.elvimex.asynctasks.mp1;

import android.content.Context;
import android.os.AsyncTask;

import com.aldario.a35logger.logging.A35Log;

import java.io.File;

/**
 * Deletes an uploaded MP1 media file and its thumbnail from the app's storage. Returns true only
 * if both files were deleted.
 */
public class DeleteSandboxMediaAsyncTaskMP1
    extends AsyncTask<Void, Void, Boolean>
{
    /***********************************************************************************************
     *
     *  ***
     *
     *  ATTRIBUTES
     *
     *  ***
     *
     **********************************************************************************************/
    private static final String TAG = "ap_" + DeleteSandboxMediaAsyncTaskMP1.class.getSimpleName();

    // FILES TO DELETE //
    private String mMediaPath;
    private String mThumbnailPath;

    /***********************************************************************************************
     *
     *  ***
     *
     *  PUBLIC INTERFACE
     *
     *  ***
     *
     **********************************************************************************************/
    public DeleteSandboxMediaAsyncTaskMP1(Context context, String mediaPath, String thumbnailPath)
    {
        // The context is accepted but not kept.
        mMediaPath = mediaPath;
        mThumbnailPath = thumbnailPath;
    }

    /**
     * ***
     * Deletes the media file, then the thumbnail file
     * ***
     */
    @Override
    protected Boolean doInBackground(Void... voids)
    {
        // Both deletes are attempted even when the first one fails.
        boolean isMediaDeleted = deleteFile(mMediaPath);
        boolean isThumbnailDeleted = deleteFile(mThumbnailPath);
        return isMediaDeleted && isThumbnailDeleted;
    }

    /***********************************************************************************************
     *
     *  ***
     *
     *  PRIVATE METHODS
     *
     *  ***
     *
     **********************************************************************************************/
    /**
     * Deletes the file at the path; false if the path is null, the file is missing or the delete
     * fails.
     */
    private boolean deleteFile(String path)
    {
        if (path == null)
        {
            return false;
        }

        File file = new File(path);
        if (!file.exists())
        {
            A35Log.v(TAG, "File not found: " + path);
            return false;
        }

        boolean isDeleted = file.delete();
        if (!isDeleted)
        {
            A35Log.e(TAG, "Failed to delete: " + path);
        }
        return isDeleted;
    }
}
