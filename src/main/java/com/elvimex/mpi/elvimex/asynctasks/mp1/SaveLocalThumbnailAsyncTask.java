package com.elvimex.mpi.elvimex.asynctasks.mp1;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.aldario.a35logger.logging.A35Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the thumbnail bitmap as a PNG to mSavePath, which callers build in the app's external
 * THUMBNAIL directory with FileNameUtil.generateThumbnailFileName(). Returns true on success and
 * false if there is no bitmap or writing throws.
 */
public class SaveLocalThumbnailAsyncTask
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
    private static final String TAG = "ap_" + SaveLocalThumbnailAsyncTask.class.getSimpleName();

    // CONTEXT //
    private Context mContext;

    // THUMBNAIL TO SAVE //
    private Bitmap mThumbnailToSave;

    private String mSavePath;

    /***********************************************************************************************
     *
     *  ***
     *
     *  PUBLIC INTERFACE
     *
     *  ***
     *
     **********************************************************************************************/
    public SaveLocalThumbnailAsyncTask(Context context, String savePath, Bitmap thumbnailToSave)
    {
        mContext = context;
        mSavePath = savePath;
        mThumbnailToSave = thumbnailToSave;
    }

    /**
     * ***
     * Writes the thumbnail as PNG to the save path
     * ***
     */
    @Override
    protected Boolean doInBackground(Void... voids)
    {
        // The callers' thumbnail builder returns null when it fails.
        if (mThumbnailToSave == null)
        {
            A35Log.e(TAG, "No thumbnail to save for Path: " + mSavePath);
            return false;
        }

        // GET THE LOCAL THUMBNAIL DIRECTORY //
        File localThumbnailDirectory = mContext.getExternalFilesDir("THUMBNAIL");
        if (localThumbnailDirectory != null && !localThumbnailDirectory.exists())
        {
            localThumbnailDirectory.mkdir();
        }

        // GET THE FULL PATH TO THE LOCAL THUMBNAIL //
        File localThumbnail = new File(mSavePath);
        if (localThumbnail.exists()) { localThumbnail.delete(); }

        // WRITE TO FILE OUTPUT //
        try (FileOutputStream fileOutputStream = new FileOutputStream(localThumbnail))
        {
            // PNG is lossless, so the quality value is ignored.
            mThumbnailToSave.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Exception e)
        {
            A35Log.e(TAG, "failed to write thumbnail for Path: " + mSavePath);
            return false;
        }

        return true;
    }
}
