package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release): the
 * player members the app calls, plus the surface and video-size hooks the stand-in
 * SimpleExoPlayerView uses. Playback is handed on to android.media.MediaPlayer: prepare() loads the
 * source's Uri asynchronously and reports STATE_READY when done, the end of the media reports
 * STATE_ENDED, and the audio session id goes to the audio debug listener once prepared. All
 * callbacks arrive on the main thread.
 */
public class SimpleExoPlayer implements ExoPlayer
{
    /** Told the video's size so a view can keep its aspect ratio. */
    public interface VideoListener
    {
        void onVideoSizeChanged(int width, int height);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private AudioRendererEventListener mAudioDebugListener;
    private VideoListener mVideoListener;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    private boolean mPlayWhenReady = false;
    private boolean mPrepared = false;
    private boolean mReleased = false;
    private long mPendingPositionMs = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    SimpleExoPlayer(Context context)
    {
        mContext = context.getApplicationContext();
    }

    public void addListener(EventListener listener)
    {
        if (!mReleased)
        {
            mListeners.add(listener);
        }
    }

    /**
     * The listener gets onAudioSessionId when the media has been prepared.
     */
    public void setAudioDebugListener(AudioRendererEventListener listener)
    {
        mAudioDebugListener = listener;
    }

    /**
     * Starts loading the source in the background; listeners added right after this call still
     * get its STATE_READY or error.
     */
    public void prepare(MediaSource mediaSource)
    {
        if (mReleased)
        {
            return;
        }

        releaseMediaPlayer();
        // The stand-in has only the one kind of source.
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;

        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                onMediaPlayerPrepared(mp);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (mp == mMediaPlayer)
                {
                    notifyPlayerStateChanged(STATE_ENDED);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                if (mp == mMediaPlayer)
                {
                    // The MediaPlayer is in its error state now and must not be asked anything.
                    mPrepared = false;
                    notifyPlayerError(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra, null));
                }
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                mVideoWidth = width;
                mVideoHeight = height;
                if (mVideoListener != null)
                {
                    mVideoListener.onVideoSizeChanged(width, height);
                }
            }
        });
        mediaPlayer.setScreenOnWhilePlaying(true);
        if (mSurfaceHolder != null)
        {
            mediaPlayer.setDisplay(mSurfaceHolder);
        }

        try
        {
            setDataSource(mediaPlayer, source);
            mediaPlayer.prepareAsync();
        }
        catch (IOException | RuntimeException e)
        {
            final ExoPlaybackException error = new ExoPlaybackException("Cannot open " + source.getUri(), e);
            // Posted so a listener added right after prepare() hears of it too.
            mMainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyPlayerError(error);
                }
            });
        }
    }

    /**
     * Plays when true and pauses when false; before the media is prepared it only takes effect
     * once it is.
     */
    public void setPlayWhenReady(boolean playWhenReady)
    {
        mPlayWhenReady = playWhenReady;
        if (!mPrepared)
        {
            return;
        }

        if (playWhenReady && !mMediaPlayer.isPlaying())
        {
            mMediaPlayer.start();
        }
        else if (!playWhenReady && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.pause();
        }
    }

    /**
     * Positions below 0 go to 0 and past the end go to the end. Before the media is prepared the
     * position is kept and applied once it is.
     */
    public void seekTo(long positionMs)
    {
        long position = Math.max(0, positionMs);
        if (!mPrepared)
        {
            mPendingPositionMs = position;
            return;
        }

        int duration = mMediaPlayer.getDuration();
        if (duration > 0 && position > duration)
        {
            position = duration;
        }
        mMediaPlayer.seekTo((int) position);
    }

    /**
     * In ms; before the media is prepared, the position asked for by seekTo (0 by default).
     */
    public long getCurrentPosition()
    {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : mPendingPositionMs;
    }

    /**
     * In ms; C.TIME_UNSET while unknown (not prepared yet, or a live stream).
     */
    public long getDuration()
    {
        return mPrepared && mMediaPlayer.getDuration() >= 0 ? mMediaPlayer.getDuration() : C.TIME_UNSET;
    }

    public void stop()
    {
        if (mPrepared)
        {
            mMediaPlayer.stop();
            mPrepared = false;
        }
    }

    /**
     * Frees the MediaPlayer; the player is unusable afterwards and reports nothing more.
     */
    public void release()
    {
        mReleased = true;
        mListeners.clear();
        mAudioDebugListener = null;
        mVideoListener = null;
        mSurfaceHolder = null;
        mMainHandler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
    }

    /**
     * Where the video is shown; null detaches it. Kept for a MediaPlayer made later by prepare.
     */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder)
    {
        if (mReleased)
        {
            return;
        }

        mSurfaceHolder = surfaceHolder;
        if (mMediaPlayer != null)
        {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    /**
     * The listener is told the current video size at once if known, and every later change.
     */
    public void setVideoListener(VideoListener listener)
    {
        if (mReleased)
        {
            return;
        }

        mVideoListener = listener;
        if (listener != null && mVideoWidth > 0 && mVideoHeight > 0)
        {
            listener.onVideoSizeChanged(mVideoWidth, mVideoHeight);
        }
    }

    private void setDataSource(MediaPlayer mediaPlayer, ExtractorMediaSource source) throws IOException
    {
        Uri uri = source.getUri();
        String scheme = uri.getScheme();

        if (scheme == null || "file".equalsIgnoreCase(scheme))
        {
            // A plain path, as given for local media.
            mediaPlayer.setDataSource(uri.getPath());
        }
        else if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && source.getUserAgent() != null)
        {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", source.getUserAgent());
            mediaPlayer.setDataSource(mContext, uri, headers);
        }
        else
        {
            mediaPlayer.setDataSource(mContext, uri);
        }
    }

    private void onMediaPlayerPrepared(MediaPlayer mediaPlayer)
    {
        if (mediaPlayer != mMediaPlayer)
        {
            return;
        }

        mPrepared = true;
        if (mPendingPositionMs > 0)
        {
            seekTo(mPendingPositionMs);
        }

        if (mAudioDebugListener != null)
        {
            mAudioDebugListener.onAudioSessionId(mediaPlayer.getAudioSessionId());
        }

        if (mPrepared && mPlayWhenReady)
        {
            mediaPlayer.start();
        }

        notifyPlayerStateChanged(STATE_READY);
    }

    private void notifyPlayerStateChanged(int playbackState)
    {
        for (EventListener listener : mListeners)
        {
            if (mReleased)
            {
                return;
            }
            listener.onPlayerStateChanged(mPlayWhenReady, playbackState);
        }
    }

    private void notifyPlayerError(ExoPlaybackException error)
    {
        for (EventListener listener : mListeners)
        {
            if (mReleased)
            {
                return;
            }
            listener.onPlayerError(error);
        }
    }

    private void releaseMediaPlayer()
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }
}
