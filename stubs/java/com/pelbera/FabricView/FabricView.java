package com.pelbera.FabricView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for the FabricView drawing view (not served by any registry): only the members the app
 * calls. Every touch from finger-down to finger-up is one stroke, drawn with the colour and size
 * current when it began. The app reaches mDrawableList by reflection to drop the last stroke (Undo)
 * or all of them, so the strokes live in that list alone.
 */
public class FabricView extends View
{
    private final ArrayList<Stroke> mDrawableList = new ArrayList<>();

    private Stroke mCurrentStroke;
    private int mColor = Color.BLACK;
    private float mSize = 8;
    private int mBackgroundColor = Color.WHITE;

    public FabricView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Colour for the strokes started from now on; strokes already drawn keep theirs.
     */
    public void setColor(int color)
    {
        mColor = color;
    }

    /**
     * Stroke width in pixels for the strokes started from now on.
     */
    public void setSize(int size)
    {
        mSize = size;
    }

    /**
     * The page colour drawn under the strokes; a fully transparent colour draws no page at all,
     * so the views behind stay visible.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        mBackgroundColor = color;
        invalidate();
    }

    /**
     * Removes every stroke.
     */
    public void cleanPage()
    {
        mDrawableList.clear();
        mCurrentStroke = null;
        invalidate();
    }

    /**
     * ACTION_DOWN starts one new stroke, MOVE and UP extend it, UP ends it. A cancelled touch
     * drops its stroke, since no finger-up was seen for it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mCurrentStroke = new Stroke(mColor, mSize);
                mCurrentStroke.mPath.moveTo(x, y);
                mDrawableList.add(mCurrentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentStroke == null)
                {
                    return false;
                }
                for (int i = 0; i < event.getHistorySize(); i++)
                {
                    mCurrentStroke.mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mCurrentStroke.mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentStroke == null)
                {
                    return false;
                }
                // A tap without moves still gets this zero-length segment, which the round cap
                // draws as a dot.
                mCurrentStroke.mPath.lineTo(x, y);
                mCurrentStroke = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentStroke != null)
                {
                    mDrawableList.remove(mCurrentStroke);
                    mCurrentStroke = null;
                }
                break;
            default:
                return false;
        }

        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (Color.alpha(mBackgroundColor) != 0)
        {
            canvas.drawColor(mBackgroundColor);
        }

        for (Stroke stroke : mDrawableList)
        {
            canvas.drawPath(stroke.mPath, stroke.mPaint);
        }
    }

    /**
     * One finger-down-to-up line with its own paint.
     */
    private static final class Stroke
    {
        final Path mPath = new Path();
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(int color, float size)
        {
            mPaint.setColor(color);
            mPaint.setStrokeWidth(size);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }
    }
}
