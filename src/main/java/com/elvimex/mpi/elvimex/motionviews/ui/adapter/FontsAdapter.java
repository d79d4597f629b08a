/*
 * Shows each font name in the typeface it names, reusing ArrayAdapter's single-line text rows.
 */
package com.elvimex.mpi.elvimex.motionviews.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvimex.mpi.elvimex.motionviews.utils.FontProvider;

import java.util.List;

/**
 * Lists font names, each shown in its own typeface.
 */
public class FontsAdapter extends ArrayAdapter<String>
{
    private final FontProvider mFontProvider;

    public FontsAdapter(Context context, List<String> fontNames, FontProvider fontProvider)
    {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        mFontProvider = fontProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base adapter binds the name into a simple_list_item_1 TextView and handles
        // convertView recycling.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        // Set on every bind, because a recycled row still carries its previous typeface.
        textView.setTypeface(mFontProvider.getTypeface(getItem(position)));
        return textView;
    }
}
