package com.elvimex.mpi.elvimex.motionviews.viewmodel;

/**
 * A Layer that also carries the text and the font it is drawn with.
 */
public class TextLayer extends Layer
{
    private String mText;
    private Font mFont;

    public TextLayer()
    {
        super();
    }

    public String getText()
    {
        return mText;
    }

    public void setText(String text)
    {
        mText = text;
    }

    public Font getFont()
    {
        return mFont;
    }

    public void setFont(Font font)
    {
        mFont = font;
    }
}
