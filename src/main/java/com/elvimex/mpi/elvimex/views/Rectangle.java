package com.elvimex.mpi.elvimex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the outline of a rectangle, given in this view's coordinates. The capture screens add it
 * where the user tapped to focus.
 */
public class Rectangle extends View
{
    private static final String TAG = "ap_" + Rectangle.class.getSimpleName();

    private static final float STROKE_WIDTH_DP = 2f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOutline;

    public Rectangle(Context context, Rect rect)
    {
        super(context);

        float strokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(strokeWidth);

        // The stroke is centred on the path, so the outline is inset by half of it to keep the
        // whole line inside the rect.
        mOutline = new RectF(rect);
        mOutline.inset(strokeWidth / 2f, strokeWidth / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawRect(mOutline, mPaint);
    }
}
