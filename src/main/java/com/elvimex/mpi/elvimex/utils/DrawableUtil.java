package com.elvimex.mpi.elvimex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Drawable loading that works on every supported API level.
 */
public class DrawableUtil
{
    private static final String TAG = "ap_" + DrawableUtil.class.getSimpleName();

    /**
     * Returns the drawable for the resource id, styled with the context's theme.
     */
    public static Drawable getDrawableUsingResourceId(Context context, int drawableResId)
    {
        return ContextCompat.getDrawable(context, drawableResId);
    }
}
