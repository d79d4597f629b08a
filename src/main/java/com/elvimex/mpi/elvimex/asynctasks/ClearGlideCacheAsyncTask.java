/*
 * Clears Glide's disk cache in doInBackground, since Glide requires clearDiskCache off the main
 * thread. The task always returns true.
 */
package com.elvimex.mpi.elvimex.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

public class ClearGlideCacheAsyncTask extends AsyncTask<Void,Void,Boolean>
{
    private Context mContext;

    public ClearGlideCacheAsyncTask(Context context)
    {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        Glide.get(mContext).clearDiskCache();
        return true;
    }
}
