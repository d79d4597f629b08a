package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.flask.colorpicker.ColorPickerView;

/**
 * Stand-in for the colour picker dialog builder (not served by any registry): only the members
 * the app calls. build() gives a platform AlertDialog (no AppCompat theme needed) showing a
 * ColorPickerView of density-many swatches; the positive button hands the selected one on.
 */
public class ColorPickerDialogBuilder
{
    private final Context mContext;
    private final AlertDialog.Builder mBuilder;
    private int mInitialColor = Color.WHITE;
    private int mDensity = 8;
    private int mPositiveTextResId;
    private ColorPickerClickListener mPositiveListener;

    private ColorPickerDialogBuilder(Context context)
    {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context)
    {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleResId)
    {
        mBuilder.setTitle(titleResId);
        return this;
    }

    /**
     * The colour selected when the dialog opens; it is always one of the offered swatches.
     */
    public ColorPickerDialogBuilder initialColor(int color)
    {
        mInitialColor = color;
        return this;
    }

    /**
     * Accepted for the callers' sake: the swatch rows have a single layout, so the wheel type
     * does not change them.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType)
    {
        return this;
    }

    /**
     * How many colours the dialog offers.
     */
    public ColorPickerDialogBuilder density(int density)
    {
        mDensity = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textResId, ColorPickerClickListener onClickListener)
    {
        mPositiveTextResId = textResId;
        mPositiveListener = onClickListener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textResId, DialogInterface.OnClickListener onClickListener)
    {
        mBuilder.setNegativeButton(textResId, onClickListener);
        return this;
    }

    /**
     * The picker is made here, so initialColor and density may be set in any order before it.
     */
    public AlertDialog build()
    {
        final ColorPickerView pickerView = new ColorPickerView(mContext, mInitialColor, mDensity);
        mBuilder.setView(pickerView);

        if (mPositiveListener != null)
        {
            final ColorPickerClickListener positiveListener = mPositiveListener;
            mBuilder.setPositiveButton(mPositiveTextResId, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    positiveListener.onClick(dialog, pickerView.getSelectedColor(), pickerView.getAllColors());
                }
            });
        }

        return mBuilder.create();
    }
}
