package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release): the
 * player view the app inflates and calls setPlayer on. It holds a SurfaceView, hands its surface
 * to the player whenever the surface exists, and sizes it to the video's aspect ratio, centred on
 * black.
 */
public class SimpleExoPlayerView extends FrameLayout
{
    private final SurfaceView mSurfaceView;
    private SimpleExoPlayer mPlayer;
    private boolean mSurfaceExists = false;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            mSurfaceExists = true;
            if (mPlayer != null)
            {
                mPlayer.setVideoSurfaceHolder(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            mSurfaceExists = false;
            if (mPlayer != null)
            {
                mPlayer.setVideoSurfaceHolder(null);
            }
        }
    };

    private final SimpleExoPlayer.VideoListener mVideoListener = new SimpleExoPlayer.VideoListener()
    {
        @Override
        public void onVideoSizeChanged(int width, int height)
        {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    public SimpleExoPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(mSurfaceCallback);
        addView(mSurfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Shows this player's video here, detaching the previous player if any.
     */
    public void setPlayer(SimpleExoPlayer player)
    {
        if (mPlayer == player)
        {
            return;
        }

        if (mPlayer != null)
        {
            mPlayer.setVideoSurfaceHolder(null);
            mPlayer.setVideoListener(null);
        }

        mPlayer = player;
        mVideoWidth = 0;
        mVideoHeight = 0;
        if (player != null)
        {
            if (mSurfaceExists)
            {
                player.setVideoSurfaceHolder(mSurfaceView.getHolder());
            }
            player.setVideoListener(mVideoListener);
        }
        requestLayout();
    }

    /**
     * Fits the surface inside this view at the video's aspect ratio, e.g. a 1920x1080 video in a
     * 1080x1920 view gets a 1080x607 surface; until the size is known the surface fills the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0 || mVideoWidth <= 0 || mVideoHeight <= 0)
        {
            return;
        }

        if ((long) mVideoWidth * height > (long) width * mVideoHeight)
        {
            height = (int) ((long) width * mVideoHeight / mVideoWidth);
        }
        else
        {
            width = (int) ((long) height * mVideoWidth / mVideoHeight);
        }
        mSurfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
