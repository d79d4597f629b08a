package com.elvimex.mpi.elvimex.motionviews.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elvimex.mpi.elvimex.motionviews.viewmodel.Layer;

/**
 * One item drawn on a MotionView. Its content has its own size (getWidth / getHeight); it is drawn
 * scaled by mBaseScale times the layer's scale, with its top-left corner at the layer's x, y.
 */
public abstract class MotionEntity
{
    /** The entity's content, drawn at its own size. */
    protected Bitmap mBitmap;

    protected final Layer mLayer;
    protected final Matrix mMatrix = new Matrix();

    protected int mCanvasWidth;
    protected int mCanvasHeight;

    /**
     * Scale that makes the content fit the canvas at layer scale 1; set by subclasses.
     */
    protected float mBaseScale = 1F;

    private boolean mIsSelected;

    public MotionEntity(Layer layer, int canvasWidth, int canvasHeight)
    {
        mLayer = layer;
        mCanvasWidth = canvasWidth;
        mCanvasHeight = canvasHeight;
    }

    /** Width of the content before scaling. */
    public int getWidth()
    {
        return mBitmap.getWidth();
    }

    /** Height of the content before scaling. */
    public int getHeight()
    {
        return mBitmap.getHeight();
    }

    /** Draws the content at its own size; the canvas already holds the entity's matrix. */
    protected void drawContent(Canvas canvas, Paint drawingPaint)
    {
        canvas.drawBitmap(mBitmap, 0, 0, drawingPaint);
    }

    public Layer getLayer()
    {
        return mLayer;
    }

    public boolean isSelected()
    {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected)
    {
        mIsSelected = isSelected;
    }

    protected float getTotalScale()
    {
        return mBaseScale * mLayer.getScale();
    }

    protected void updateMatrix()
    {
        float scale = getTotalScale();
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(mLayer.getX(), mLayer.getY());
    }

    /**
     * Centre of the drawn entity in canvas pixels, a new PointF.
     */
    public PointF absoluteCenter()
    {
        float scale = getTotalScale();
        return new PointF(mLayer.getX() + getWidth() * scale / 2F, mLayer.getY() + getHeight() * scale / 2F);
    }

    public void moveCenterTo(PointF moveToCenter)
    {
        PointF currentCenter = absoluteCenter();
        mLayer.postTranslate(moveToCenter.x - currentCenter.x, moveToCenter.y - currentCenter.y);
    }

    /**
     * Scales the entity keeping its centre in place.
     */
    public void scaleAroundCenter(float scaleFactor)
    {
        PointF center = absoluteCenter();
        mLayer.postScale(scaleFactor);
        moveCenterTo(center);
    }

    /**
     * True when the canvas point lies on the drawn entity.
     */
    public boolean pointInLayerRect(PointF point)
    {
        updateMatrix();
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse))
        {
            return false;
        }

        float[] mapped = new float[] { point.x, point.y };
        inverse.mapPoints(mapped);

        return mapped[0] >= 0 && mapped[0] <= getWidth() && mapped[1] >= 0 && mapped[1] <= getHeight();
    }

    public void draw(Canvas canvas, Paint drawingPaint)
    {
        updateMatrix();
        canvas.save();
        canvas.concat(mMatrix);
        drawContent(canvas, drawingPaint);
        canvas.restore();
    }

    /**
     * Outlines the drawn entity, in canvas pixels so the stroke does not scale with it.
     */
    public void drawSelection(Canvas canvas, Paint selectionPaint)
    {
        updateMatrix();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        mMatrix.mapRect(rect);
        canvas.drawRect(rect, selectionPaint);
    }
}
