package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stand-in for the colour picker's positive-button listener (not served by any registry): told
 * the picked colour and all colours the dialog offered.
 */
public interface ColorPickerClickListener
{
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
