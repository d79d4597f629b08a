package com.elvimex.mpi.elvimex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the latest waveform capture of an android.media.audiofx.Visualizer as a line across the
 * view, centred vertically.
 */
public class VisualizerView extends View
{
    private static final String TAG = "ap_" + VisualizerView.class.getSimpleName();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private byte[] mWaveform;
    private float[] mPoints;

    public VisualizerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Shows a new waveform capture: unsigned 8-bit samples with silence at 128. Safe to call from
     * any thread.
     */
    public void updateVisualizer(byte[] waveform)
    {
        mWaveform = waveform;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        byte[] waveform = mWaveform;
        if (waveform == null || waveform.length < 2)
        {
            return;
        }

        // Each of the length - 1 segments takes four floats: x0, y0, x1, y1.
        int needed = (waveform.length - 1) * 4;
        if (mPoints == null || mPoints.length != needed)
        {
            mPoints = new float[needed];
        }

        float width = getWidth();
        float halfHeight = getHeight() / 2f;
        for (int i = 0; i < waveform.length - 1; i++)
        {
            mPoints[i * 4] = width * i / (waveform.length - 1);
            mPoints[i * 4 + 1] = halfHeight - toSignedSample(waveform[i]) * halfHeight / 128f;
            mPoints[i * 4 + 2] = width * (i + 1) / (waveform.length - 1);
            mPoints[i * 4 + 3] = halfHeight - toSignedSample(waveform[i + 1]) * halfHeight / 128f;
        }
        canvas.drawLines(mPoints, mPaint);
    }

    /**
     * Maps an unsigned 8-bit sample (0 to 255, silence at 128) to -128 to 127.
     */
    private static int toSignedSample(byte sample)
    {
        return (sample & 0xFF) - 128;
    }
}
