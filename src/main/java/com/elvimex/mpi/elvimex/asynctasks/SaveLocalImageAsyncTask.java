/*
 * Background task that copies a bitmap and writes it as a JPEG at quality 80 to the given path,
 * first deleting any file already there. It returns true when the write completes and false if
 * opening, compressing or closing throws. It also makes sure the app's external "IMAGE" files
 * directory exists, which is a separate step from the save path itself.
 */
package com.elvimex.mpi.elvimex.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.aldario.a35logger.logging.A35Log;

import java.io.File;
import java.io.FileOutputStream;

public class SaveLocalImageAsyncTask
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
    private static final String TAG = "ap_" + SaveLocalImageAsyncTask.class.getSimpleName();

    // CONTEXT //
    private Context mContext;

    // NEW IMAGE TO SAVE //
    private Bitmap mNewImageToSave;

    /**
     * The full path of the output file, used as given; it is not derived from the IMAGE directory
     * handled below.
     */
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
    public SaveLocalImageAsyncTask(Context context, String savePath, Bitmap bitmapToSave)
    {
        mContext = context;
        mSavePath = savePath;
        mNewImageToSave = bitmapToSave;
    }

    /**
     * ***
     * Writes a copy of the image as JPEG to the save path
     * ***
     */
    @Override
    protected Boolean doInBackground(Void... voids)
    {
        // CLONE THE IMAGE //
        Bitmap image1 = Bitmap.createBitmap(mNewImageToSave, 0, 0, mNewImageToSave.getWidth(), mNewImageToSave.getHeight());

        // GET THE LOCAL IMAGE DIRECTORY //
        File localImageDirectory = mContext.getExternalFilesDir("IMAGE");
        if (!localImageDirectory.exists())
        {
            // mkdir creates only the last path level.
            localImageDirectory.mkdir();
        }

        // GET THE FULL PATH TO THE LOCAL IMAGE //
        File localImage = new File(mSavePath);
        // Deleting first makes the stream below write a fresh file rather than write over old
        // contents.
        if (localImage.exists()) { localImage.delete(); }

        // WRITE TO FILE OUTPUT //
        FileOutputStream fileOutputStream = null;
        try
        {
            fileOutputStream = new FileOutputStream(localImage);
            // Quality is on a 0 to 100 scale. JPEG has no alpha channel, so any transparency is
            // lost.
            image1.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Exception e)
        {
            // The stream is closed here too, so a failed write does not leave it open.
            if (fileOutputStream != null)
            {
                try { fileOutputStream.close(); } catch (Exception ignored) { }
            }
            A35Log.e(TAG, "failed to write file to SD Card for Path: " + mSavePath);
            // The file at mSavePath is not removed on failure, so a partly written file may
            // remain.
            return false;
        }

        // FILE WRITING SUCCESSFULL //
        return true;
    }
}
