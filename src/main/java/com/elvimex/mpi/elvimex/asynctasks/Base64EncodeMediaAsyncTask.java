/*
 * Background task that reads the whole file at the model's absolute local path into memory,
 * Base64-encodes it and stores the string on the same model. On success it returns that model. On
 * any exception it logs the path and returns null, leaving the model's Base64 value unchanged.
 * onPostExecute adds nothing beyond the superclass, so results reach callers only through
 * overriding or get().
 */
package com.elvimex.mpi.elvimex.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.models.MediaModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Base64EncodeMediaAsyncTask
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
    private static final String TAG = "ap_" + Base64EncodeMediaAsyncTask.class.getSimpleName();

    // CONTEXT //
    private Context mContext;

    // MEDIA MODEL //
    private MediaModel mMediaModelToConvert;

    /***********************************************************************************************
     *
     *  ***
     *
     *  PUBLIC INTERFACE
     *
     *  ***
     *
     **********************************************************************************************/
    public Base64EncodeMediaAsyncTask(Context context, MediaModel mediaModelToConvert)
    {
        mContext = context;
        mMediaModelToConvert = mediaModelToConvert;
    }

    /**
     * ***
     * Reads the local media file and stores its Base64 encoding on the model
     * ***
     */
    @Override
    protected MediaModel doInBackground(Void... voids)
    {
        // try-with-resources closes the stream on both success and failure.
        try (InputStream is = new FileInputStream(mMediaModelToConvert.getAbsoluteLocalPath()))
        {
            byte[] bytes;
            // AT LEAST ONE BYTE SO READ CAN REACH END OF STREAM ON EMPTY FILES //
            byte[] buffer = new byte[(int) Math.max(1, new File(mMediaModelToConvert.getAbsoluteLocalPath()).length())];
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int n;
            // The loop keeps reading because one read may return fewer bytes than the buffer
            // holds.
            while ((n = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, n);
            }
            bytes = os.toByteArray();
            // Base64.DEFAULT inserts line terminators into long output, so the stored string can
            // contain newlines.
            mMediaModelToConvert.setBase64String(Base64.encodeToString(bytes, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            A35Log.e(TAG, "Failed to get base 64 encoding for file: " + mMediaModelToConvert.getAbsoluteLocalPath());
            // A null result is the only failure signal the caller gets.
            return null;
        }

        return mMediaModelToConvert;
    }

    /**
     * ***
     * This method is called after the encoding finishes
     * ***
     */
    @Override
    protected void onPostExecute(MediaModel mediaModel)
    {
        super.onPostExecute(mediaModel);
    }
}
