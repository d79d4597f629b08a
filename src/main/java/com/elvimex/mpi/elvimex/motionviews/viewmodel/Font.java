package com.elvimex.mpi.elvimex.motionviews.viewmodel;

/**
 * Text style of a TextLayer. The size is a fraction of the canvas width (0.075 = 7.5% of it);
 * the typeface is a font name known to FontProvider.
 */
public class Font
{
    private int mColor;
    private float mSize;
    private String mTypeface;

    public int getColor()
    {
        return mColor;
    }

    public void setColor(int color)
    {
        mColor = color;
    }

    public float getSize()
    {
        return mSize;
    }

    public void setSize(float size)
    {
        mSize = size;
    }

    public String getTypeface()
    {
        return mTypeface;
    }

    public void setTypeface(String typeface)
    {
        mTypeface = typeface;
    }
}
