package com.elvimex.mpi.elvimex.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical colour bar with a round selector. Touching or dragging moves the selector to the
 * touch's Y position and reports the colour under it through OnColorChangeListener. The selector
 * position in pixels is also available, so the bar doubles as a slider (the brush size picker).
 */
public class VerticalSlideColorPicker extends View
{
    private static final String TAG = "ap_" + VerticalSlideColorPicker.class.getSimpleName();

    /**
     * Colours of the bar from top to bottom, spaced evenly.
     */
    private static final int[] COLORS = new int[]
    {
        Color.WHITE,
        Color.RED,
        Color.rgb(0xFF, 0x80, 0x00),
        Color.YELLOW,
        Color.GREEN,
        Color.CYAN,
        Color.BLUE,
        Color.MAGENTA,
        Color.BLACK
    };

    /**
     * Reports the colour at the selector each time a touch moves it.
     */
    public interface OnColorChangeListener
    {
        void onColorChange(int selectedColor);
    }

    private OnColorChangeListener mOnColorChangeListener;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBarRect = new RectF();

    private float mSelectorRadius;
    private float mSelectorY;
    private int mSelectedColor = COLORS[0];

    public VerticalSlideColorPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mBarPaint.setStyle(Paint.Style.FILL);
        mSelectorFillPaint.setStyle(Paint.Style.FILL);
        mSelectorFillPaint.setColor(mSelectedColor);
        mSelectorStrokePaint.setStyle(Paint.Style.STROKE);
        mSelectorStrokePaint.setColor(Color.DKGRAY);
        mSelectorStrokePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener)
    {
        mOnColorChangeListener = onColorChangeListener;
    }

    /**
     * The selector centre's Y position in pixels from the top of this view. It runs from the
     * selector radius at the top of the bar to the height minus the radius at the bottom.
     */
    public int getYSelectorPosition()
    {
        return (int) mSelectorY;
    }

    /**
     * Moves the selector to the touch's Y position, kept on the bar, and reports the colour there.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mSelectorY = clampToBar(event.getY());
                mSelectedColor = getColorAt(mSelectorY);
                mSelectorFillPaint.setColor(mSelectedColor);
                invalidate();

                if (mOnColorChangeListener != null)
                {
                    mOnColorChangeListener.onColorChange(mSelectedColor);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Lays the bar out down the middle of the view, leaving room for the selector at both ends.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        float strokeWidth = mSelectorStrokePaint.getStrokeWidth();
        mSelectorRadius = Math.max(0f, w / 2f - strokeWidth);
        float barHalfWidth = w / 6f;

        mBarRect.set(w / 2f - barHalfWidth, mSelectorRadius, w / 2f + barHalfWidth, Math.max(mSelectorRadius, h - mSelectorRadius));
        mBarPaint.setShader(new LinearGradient(0, mBarRect.top, 0, mBarRect.bottom, COLORS, null, Shader.TileMode.CLAMP));

        // The selector keeps its place on the bar; a new view starts at the top.
        mSelectorY = clampToBar(oldh > 0 ? mSelectorY : mBarRect.top);
        mSelectedColor = getColorAt(mSelectorY);
        mSelectorFillPaint.setColor(mSelectedColor);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float cornerRadius = mBarRect.width() / 2f;
        canvas.drawRoundRect(mBarRect, cornerRadius, cornerRadius, mBarPaint);

        float centerX = getWidth() / 2f;
        canvas.drawCircle(centerX, mSelectorY, mSelectorRadius, mSelectorFillPaint);
        canvas.drawCircle(centerX, mSelectorY, mSelectorRadius, mSelectorStrokePaint);
    }

    /***********************************************************************************************
     *
     *  ***
     *
     *  PRIVATE METHODS
     *
     *  ***
     *
     **********************************************************************************************/
    private float clampToBar(float y)
    {
        return Math.max(mBarRect.top, Math.min(y, mBarRect.bottom));
    }

    /**
     * The gradient's colour at the given Y position, interpolated between the two nearest colours.
     */
    private int getColorAt(float y)
    {
        float barHeight = mBarRect.height();
        if (barHeight <= 0)
        {
            return COLORS[0];
        }

        float position = (y - mBarRect.top) / barHeight * (COLORS.length - 1);
        int index = (int) Math.floor(position);
        if (index >= COLORS.length - 1)
        {
            return COLORS[COLORS.length - 1];
        }
        if (index < 0)
        {
            return COLORS[0];
        }

        float fraction = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
