package com.elvimex.mpi.elvimex.motionviews.widget.entity;

import android.graphics.Bitmap;

import com.elvimex.mpi.elvimex.motionviews.viewmodel.Layer;

/**
 * A bitmap (sticker) on the MotionView. At layer scale 1 its longer side is
 * INITIAL_SIZE_FRACTION of the canvas's shorter side.
 */
public class ImageEntity extends MotionEntity
{
    private static final float INITIAL_SIZE_FRACTION = 0.4F;

    public ImageEntity(Layer layer, Bitmap bitmap, int canvasWidth, int canvasHeight)
    {
        super(layer, canvasWidth, canvasHeight);
        mBitmap = bitmap;

        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int shorterCanvasSide = Math.min(canvasWidth, canvasHeight);
        if (longerSide > 0 && shorterCanvasSide > 0)
        {
            mBaseScale = INITIAL_SIZE_FRACTION * shorterCanvasSide / longerSide;
        }
    }
}
