package com.elvimex.mpi.elvimex.customui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose drawable can be pinch-zoomed and panned. It does not listen to touches
 * itself: the owner passes them in through onTouch, e.g. from an overlay laid over the image.
 * The drawable starts fitted and centred in the view; zoom stays between 1x and MAX_SCALE of
 * that fit, and panning stops at the image's edges.
 */
public class GestureImageView extends ImageView
    implements View.OnTouchListener
{
    private static final String TAG = "ap_" + GestureImageView.class.getSimpleName();

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    private Matrix mMatrix;
    private ScaleGestureDetector mScaleGestureDetector;

    // Zoom relative to the fitted image //
    private float mCurrentScale = MIN_SCALE;

    // Offset of the touched view from this one, so touches from an overlay map onto the image //
    private float mTouchOffsetX;
    private float mTouchOffsetY;

    // Last focal point of the pointers (average position), used for panning //
    private float mLastFocusX;
    private float mLastFocusY;

    public GestureImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mMatrix = new Matrix();
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        resetImageMatrix();
    }

    /**
     * A new drawable (e.g. from Glide) starts fitted and unzoomed.
     */
    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call this before the fields above are set.
        if (mMatrix != null)
        {
            resetImageMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        resetImageMatrix();
    }

    /**
     * Pinch zooms around the fingers' focal point; one or more fingers pan the zoomed image.
     * v is the view that received the touch; its coordinates are mapped onto this view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (getDrawable() == null)
        {
            return true;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            updateTouchOffset(v);
        }

        mScaleGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The set of fingers changed: restart panning from the new focal point.
                updateLastFocus(event);
                break;

            case MotionEvent.ACTION_MOVE:
                float focusX = getFocusX(event, -1);
                float focusY = getFocusY(event, -1);
                mMatrix.postTranslate(focusX - mLastFocusX, focusY - mLastFocusY);
                mLastFocusX = focusX;
                mLastFocusY = focusY;
                keepImageInView();
                setImageMatrix(mMatrix);
                break;
        }

        return true;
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
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float targetScale = mCurrentScale * detector.getScaleFactor();
            targetScale = Math.max(MIN_SCALE, Math.min(targetScale, MAX_SCALE));
            float factor = targetScale / mCurrentScale;
            mCurrentScale = targetScale;

            mMatrix.postScale(factor, factor,
                    detector.getFocusX() + mTouchOffsetX, detector.getFocusY() + mTouchOffsetY);
            keepImageInView();
            setImageMatrix(mMatrix);
            return true;
        }
    }

    /**
     * Fits the drawable inside the view, centred, at 1x zoom.
     */
    private void resetImageMatrix()
    {
        mCurrentScale = MIN_SCALE;
        mMatrix.reset();

        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable != null && viewWidth > 0 && viewHeight > 0)
        {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            // Drawables without an intrinsic size (e.g. a colour) are left at the identity.
            if (drawableWidth > 0 && drawableHeight > 0)
            {
                float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
                mMatrix.setScale(scale, scale);
                mMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f,
                        (viewHeight - drawableHeight * scale) / 2f);
            }
        }

        setImageMatrix(mMatrix);
    }

    /**
     * Centres the image on an axis where it is smaller than the view; elsewhere stops it from
     * being dragged past its edges.
     */
    private void keepImageInView()
    {
        Drawable drawable = getDrawable();
        if (drawable == null)
        {
            return;
        }

        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(bounds);

        mMatrix.postTranslate(getCorrection(bounds.left, bounds.right, getWidth()),
                getCorrection(bounds.top, bounds.bottom, getHeight()));
    }

    private float getCorrection(float start, float end, int viewSize)
    {
        float imageSize = end - start;
        if (imageSize <= viewSize)
        {
            return (viewSize - imageSize) / 2f - start;
        }
        if (start > 0)
        {
            return -start;
        }
        if (end < viewSize)
        {
            return viewSize - end;
        }
        return 0;
    }

    /**
     * Stores where the touched view sits relative to this one.
     */
    private void updateTouchOffset(View touchedView)
    {
        if (touchedView == null || touchedView == this)
        {
            mTouchOffsetX = 0;
            mTouchOffsetY = 0;
            return;
        }

        int[] touchedLocation = new int[2];
        int[] ownLocation = new int[2];
        touchedView.getLocationOnScreen(touchedLocation);
        getLocationOnScreen(ownLocation);
        mTouchOffsetX = touchedLocation[0] - ownLocation[0];
        mTouchOffsetY = touchedLocation[1] - ownLocation[1];
    }

    private void updateLastFocus(MotionEvent event)
    {
        // On ACTION_POINTER_UP the lifting finger no longer counts.
        int skipIndex = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        mLastFocusX = getFocusX(event, skipIndex);
        mLastFocusY = getFocusY(event, skipIndex);
    }

    private float getFocusX(MotionEvent event, int skipIndex)
    {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            if (i == skipIndex) { continue; }
            sum += event.getX(i);
            count++;
        }
        return count > 0 ? sum / count : 0;
    }

    private float getFocusY(MotionEvent event, int skipIndex)
    {
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            if (i == skipIndex) { continue; }
            sum += event.getY(i);
            count++;
        }
        return count > 0 ? sum / count : 0;
    }
}
