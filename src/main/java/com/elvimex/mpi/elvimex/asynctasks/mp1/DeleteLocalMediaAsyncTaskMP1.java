package com.elvimex.mpi.elvimex.asynctasks.mp1;

import android.content.Context;
import android.os.AsyncTask;

import com.elvimex.mpi.elvimex.models.mp1.MediaDetailMP1;

import java.io.File;

/**
 * Deletes the file at the MP1 media's absolute local path. The model is returned if the file
 * existed, and null if it was missing.
 */
public class DeleteLocalMediaAsyncTaskMP1
    extends AsyncTask<Void, Void, MediaDetailMP1>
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
    private static final String TAG = "ap_" + DeleteLocalMediaAsyncTaskMP1.class.getSimpleName();

    // MEDIA MODEL //
    private MediaDetailMP1 mMediaDetailToDelete;

    /***********************************************************************************************
     *
     *  ***
     *
     *  PUBLIC INTERFACE
     *
     *  ***
     *
     **********************************************************************************************/
    public DeleteLocalMediaAsyncTaskMP1(Context context, MediaDetailMP1 mediaDetailToDelete)
    {
        // The context is accepted but not kept.
        mMediaDetailToDelete = mediaDetailToDelete;
    }

    /**
     * ***
     * Deletes the local media file; returns the model if the file existed
     * ***
     */
    @Override
    protected MediaDetailMP1 doInBackground(Void... voids)
    {
        String localPath = mMediaDetailToDelete.getAbsoluteLocalPath();
        if (localPath == null)
        {
            return null;
        }

        // GET HANDLE TO LOCATION OF FILE TO BE DELETED //
        File fileToDelete = new File(localPath);

        // DELETE THE FILE IF PRESENT //
        if (fileToDelete.exists())
        {
            fileToDelete.delete();
            return mMediaDetailToDelete;
        }

        return null;
    }
}
