package com.elvimex.mpi.elvimex.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle, as large as fits inside the view's padding, centred. Used as the colour
 * indicator and the small / large brush size marks of the image annotation tools.
 */
public class CircleView extends View
{
    private static final String TAG = "ap_" + CircleView.class.getSimpleName();

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mFillPaint.setStyle(Paint.Style.FILL);
        // White until a colour is set.
        mFillPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the colour the circle is filled with and redraws it.
     */
    public void setFillColor(int color)
    {
        mFillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        if (radius <= 0)
        {
            return;
        }

        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        canvas.drawCircle(centerX, centerY, radius, mFillPaint);
    }
}
