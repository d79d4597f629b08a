package com.elvimex.mpi.elvimex.motionviews.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.elvimex.mpi.elvimex.motionviews.utils.FontProvider;
import com.elvimex.mpi.elvimex.motionviews.viewmodel.Font;
import com.elvimex.mpi.elvimex.motionviews.viewmodel.TextLayer;

/**
 * Text on the MotionView, drawn from a bitmap rendered from the layer's text and font. Call
 * updateEntity after changing either.
 */
public class TextEntity extends MotionEntity
{
    private final FontProvider mFontProvider;

    public TextEntity(TextLayer textLayer, int canvasWidth, int canvasHeight, FontProvider fontProvider)
    {
        super(textLayer, canvasWidth, canvasHeight);
        mFontProvider = fontProvider;
        updateEntity();
    }

    @Override
    public TextLayer getLayer()
    {
        return (TextLayer) mLayer;
    }

    /**
     * Re-renders the text bitmap, keeping the entity's centre where it was.
     */
    public void updateEntity()
    {
        PointF oldCenter = mBitmap != null ? absoluteCenter() : null;

        Bitmap oldBitmap = mBitmap;
        mBitmap = createTextBitmap();
        if (oldBitmap != null && oldBitmap != mBitmap)
        {
            oldBitmap.recycle();
        }

        if (oldCenter != null)
        {
            moveCenterTo(oldCenter);
        }
    }

    /**
     * One bitmap holding the text, lines centred, no wider than the canvas. Empty text still
     * gives a box one text size wide, so it can be seen selected and tapped.
     */
    private Bitmap createTextBitmap()
    {
        TextLayer textLayer = getLayer();
        Font font = textLayer.getFont();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(font.getColor());
        textPaint.setTextSize(Math.max(1F, font.getSize() * mCanvasWidth));
        textPaint.setTypeface(mFontProvider.getTypeface(font.getTypeface()));

        String text = textLayer.getText() != null ? textLayer.getText() : "";

        float widestLine = 0F;
        for (String line : text.split("\n", -1))
        {
            widestLine = Math.max(widestLine, textPaint.measureText(line));
        }

        int width = Math.max((int) Math.ceil(widestLine), (int) Math.ceil(textPaint.getTextSize()));
        if (mCanvasWidth > 0)
        {
            width = Math.min(width, mCanvasWidth);
        }

        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1F, 0F, false);
        int height = Math.max(1, layout.getHeight());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));

        return bitmap;
    }
}
