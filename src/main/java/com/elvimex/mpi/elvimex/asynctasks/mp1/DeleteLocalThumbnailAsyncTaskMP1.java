package com.elvimex.mpi.elvimex.asynctasks.mp1;

import android.content.Context;
import android.os.AsyncTask;

import com.aldario.a35logger.logging.A35Log;

import java.io.File;

/**
 * Deletes the thumbnail saved for a queued MP1 upload. Returns true if the file was deleted, and
 * false if the path is null, the file is missing or the delete fails.
 */
public class DeleteLocalThumbnailAsyncTaskMP1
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
    private static final String TAG = "ap_" + DeleteLocalThumbnailAsyncTaskMP1.class.getSimpleName();

    // THUMBNAIL TO DELETE //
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
    public DeleteLocalThumbnailAsyncTaskMP1(Context context, String thumbnailPath)
    {
        // The context is accepted but not kept.
        mThumbnailPath = thumbnailPath;
    }

    /**
     * ***
     * Deletes the thumbnail file
     * ***
     */
    @Override
    protected Boolean doInBackground(Void... voids)
    {
        if (mThumbnailPath == null)
        {
            return false;
        }

        File thumbnailFile = new File(mThumbnailPath);
        if (!thumbnailFile.exists())
        {
            A35Log.v(TAG, "Thumbnail not found: " + mThumbnailPath);
            return false;
        }

        return thumbnailFile.delete();
    }
}
