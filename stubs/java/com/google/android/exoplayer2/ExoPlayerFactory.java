package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * the one factory method the app calls.
 */
public final class ExoPlayerFactory
{
    private ExoPlayerFactory()
    {
    }

    /**
     * The track selector and load control are taken for the callers' sake: the stand-in player
     * leaves track choice and buffering to MediaPlayer.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, DefaultLoadControl loadControl)
    {
        return new SimpleExoPlayer(context);
    }
}
