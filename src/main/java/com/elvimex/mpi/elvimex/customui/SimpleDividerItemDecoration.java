package com.elvimex.mpi.elvimex.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a 1 px light grey line under every row of a vertical RecyclerView, between the parent's
 * left and right padding.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration
{
    private static final String TAG = "ap_" + SimpleDividerItemDecoration.class.getSimpleName();

    private static final int DIVIDER_HEIGHT_PX = 1;
    private static final int DIVIDER_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    private final Paint mPaint;

    public SimpleDividerItemDecoration(Context context)
    {
        // The context is accepted but not needed: the line is drawn with a Paint.
        mPaint = new Paint();
        mPaint.setColor(DIVIDER_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Leaves room for the divider below each row.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.set(0, 0, 0, DIVIDER_HEIGHT_PX);
    }

    /**
     * Draws the divider just below each visible row, following the row while it animates.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + DIVIDER_HEIGHT_PX;

            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
