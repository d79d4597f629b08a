package com.elvimex.mpi.elvimex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and screen density helpers.
 */
public class ScreenHelper
{
    private static final String TAG = "ap_" + ScreenHelper.class.getSimpleName();

    /**
     * Hides the soft keyboard shown for the given view's window.
     */
    public static void hideKeyboard(Activity activity, View view)
    {
        if (activity == null || view == null)
        {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
        {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Converts density-independent pixels to pixels for the device's screen density.
     */
    public static float convertDpToPixel(float dp, Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
