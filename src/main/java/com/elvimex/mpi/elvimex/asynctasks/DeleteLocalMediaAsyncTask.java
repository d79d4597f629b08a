package com.elvimex.mpi.elvimex.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elvimex.mpi.elvimex.models.MediaModel;

import java.io.File;

/**
 * Deletes the file at the model's local path. The model is returned if the file existed, and null
 * if it was missing.
 */
public class DeleteLocalMediaAsyncTask
    extends AsyncTask<Void, Void, MediaModel>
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
    private static final String TAG = "ap_" + DeleteLocalMediaAsyncTask.class.getSimpleName();

    // MEDIA MODEL //
    private MediaModel mMediaModelToDelete;

    /***********************************************************************************************
     *
     *  ***
     *
     *  PUBLIC INTERFACE
     *
     *  ***
     *
     **********************************************************************************************/
    public DeleteLocalMediaAsyncTask(Context context, MediaModel mediaModelToDelete)
    {
        // The context is accepted but not kept.
        mMediaModelToDelete = mediaModelToDelete;
    }

    /**
     * ***
     * Deletes the local media file; returns the model if the file existed
     * ***
     */
    @Override
    protected MediaModel doInBackground(Void... voids)
    {
        Boolean isSuccessful = false;

        // GET HANDLE TO LOCATION OF FILE TO BE DELETED //
        File fileToDelete = new File(mMediaModelToDelete.getAbsoluteLocalPath());

        // DELETE THE FILE IF PRESENT //
        if (fileToDelete.exists())
        {
            // The result of delete() is not checked, so a non-null return means the file was
            // present, not that it was removed.
            fileToDelete.delete();
            isSuccessful = true;
        }

        if (isSuccessful)
        {
            return mMediaModelToDelete;
        }
        else
        {
            return null;
        }
    }

    /**
     * ***
     * This method is called after the deletion finishes
     * ***
     */
    @Override
    protected void onPostExecute(MediaModel mediaModel)
    {
        super.onPostExecute(mediaModel);
    }
}
