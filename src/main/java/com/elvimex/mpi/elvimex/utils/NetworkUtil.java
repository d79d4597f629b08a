package com.elvimex.mpi.elvimex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks.
 */
public class NetworkUtil
{
    private static final String TAG = "ap_" + NetworkUtil.class.getSimpleName();

    /**
     * True when there is an active network and it is connected. This says nothing about whether
     * the server can actually be reached.
     */
    public static boolean isInternetAvailable(Context context)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
