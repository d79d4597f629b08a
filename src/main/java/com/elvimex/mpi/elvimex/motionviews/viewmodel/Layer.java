package com.elvimex.mpi.elvimex.motionviews.viewmodel;

/**
 * Position and size of one entity on the MotionView: x, y are the top-left corner in canvas
 * pixels, scale multiplies the entity's base size.
 */
public class Layer
{
    private static final float MIN_SCALE = 0.1F;
    private static final float MAX_SCALE = 10F;

    private float mX = 0F;
    private float mY = 0F;
    private float mScale = 1F;

    public Layer()
    {
    }

    public float getX()
    {
        return mX;
    }

    public float getY()
    {
        return mY;
    }

    public float getScale()
    {
        return mScale;
    }

    public void postTranslate(float dx, float dy)
    {
        mX += dx;
        mY += dy;
    }

    /**
     * Multiplies the scale, kept between MIN_SCALE and MAX_SCALE.
     */
    public void postScale(float scaleFactor)
    {
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * scaleFactor));
    }
}
