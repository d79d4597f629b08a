package com.elvimex.mpi.elvimex.motionviews.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.motionviews.widget.entity.MotionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws stickers and text (MotionEntity) over whatever lies beneath it, in the order they were
 * added. Touches are handed in through passTouchIn: a touch on an entity selects it, a drag moves
 * the selected entity, a pinch scales it, a tap on empty space unselects and a double tap is
 * reported to the callback.
 */
public class MotionView extends FrameLayout
{
    private static final String TAG = "ap_" + MotionView.class.getSimpleName();

    public interface MotionViewCallback
    {
        void onEntitySelected(MotionEntity entity);

        void onEntityUnselected(MotionEntity entity);

        void onEntityDoubleTap(MotionEntity entity);
    }

    private final List<MotionEntity> mEntities = new ArrayList<>();
    private MotionEntity mSelectedEntity;
    private MotionViewCallback mMotionViewCallback;

    private Paint mDrawingPaint;
    private Paint mSelectionPaint;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    private final int[] mSourceLocation = new int[2];
    private final int[] mOwnLocation = new int[2];

    public MotionView(Context context)
    {
        super(context);
        init(context);
    }

    public MotionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public MotionView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        setWillNotDraw(false);

        mDrawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setColor(Color.parseColor("#FF9800"));
        mSelectionPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        mGestureDetector = new GestureDetector(context, new TapsListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setMotionViewCallback(MotionViewCallback callback)
    {
        mMotionViewCallback = callback;
    }

    /**
     * The live list of entities, in the order added; callers may remove from it and invalidate.
     */
    public List<MotionEntity> getEntities()
    {
        return mEntities;
    }

    public MotionEntity getSelectedEntity()
    {
        return mSelectedEntity;
    }

    /**
     * Appends the entity, centres it on the view and selects it.
     */
    public void addEntityAndPosition(MotionEntity entity)
    {
        if (entity == null)
        {
            return;
        }

        mEntities.add(entity);
        entity.moveCenterTo(new PointF(getWidth() / 2F, getHeight() / 2F));
        selectEntity(entity);
    }

    public void unselectEntity()
    {
        if (mSelectedEntity != null)
        {
            selectEntity(null);
        }
    }

    /**
     * Makes entity (or nothing, for null) the selection. The previous selection is reported as
     * unselected, then the new one as selected.
     */
    private void selectEntity(MotionEntity entity)
    {
        MotionEntity previous = mSelectedEntity;
        if (previous != null)
        {
            previous.setIsSelected(false);
        }

        mSelectedEntity = entity;
        if (entity != null)
        {
            entity.setIsSelected(true);
        }

        invalidate();

        if (mMotionViewCallback != null)
        {
            if (previous != null && previous != entity)
            {
                mMotionViewCallback.onEntityUnselected(previous);
            }

            if (entity != null)
            {
                mMotionViewCallback.onEntitySelected(entity);
            }
        }
    }

    /**
     * The topmost entity (the last added) under the point, or null.
     */
    private MotionEntity findEntityAtPoint(float x, float y)
    {
        PointF point = new PointF(x, y);
        for (int i = mEntities.size() - 1; i >= 0; i--)
        {
            if (mEntities.get(i).pointInLayerRect(point))
            {
                return mEntities.get(i);
            }
        }

        return null;
    }

    /**
     * Handles a touch captured by another view (source, e.g. an overlay). Its coordinates are
     * moved from the source's position to this view's before the gesture detectors see it.
     */
    public void passTouchIn(View source, MotionEvent event)
    {
        MotionEvent localEvent = MotionEvent.obtain(event);

        if (source != null && source != this)
        {
            source.getLocationOnScreen(mSourceLocation);
            getLocationOnScreen(mOwnLocation);
            localEvent.offsetLocation(mSourceLocation[0] - mOwnLocation[0], mSourceLocation[1] - mOwnLocation[1]);
        }

        mScaleGestureDetector.onTouchEvent(localEvent);
        mGestureDetector.onTouchEvent(localEvent);

        localEvent.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        for (MotionEntity entity : mEntities)
        {
            entity.draw(canvas, mDrawingPaint);
        }

        // Drawn only while the entity is still in the list and flagged selected; callers may
        // clear the flag to hide the outline (e.g. before a screenshot).
        if (mSelectedEntity != null && mSelectedEntity.isSelected() && mEntities.contains(mSelectedEntity))
        {
            mSelectedEntity.drawSelection(canvas, mSelectionPaint);
        }
    }

    private class TapsListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Touching an entity selects it at once, so a drag can start on it.
            MotionEntity entity = findEntityAtPoint(e.getX(), e.getY());
            if (entity != null && (entity != mSelectedEntity || !entity.isSelected()))
            {
                A35Log.v(TAG, "onDown: entity selected");
                selectEntity(entity);
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            if (findEntityAtPoint(e.getX(), e.getY()) == null)
            {
                unselectEntity();
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            MotionEntity entity = findEntityAtPoint(e.getX(), e.getY());
            if (entity != null && entity == mSelectedEntity && mMotionViewCallback != null)
            {
                mMotionViewCallback.onEntityDoubleTap(entity);
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (mSelectedEntity != null && mSelectedEntity.isSelected())
            {
                mSelectedEntity.getLayer().postTranslate(-distanceX, -distanceY);
                invalidate();
            }

            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            if (mSelectedEntity != null && mSelectedEntity.isSelected())
            {
                mSelectedEntity.scaleAroundCenter(detector.getScaleFactor());
                invalidate();
            }

            return true;
        }
    }
}
