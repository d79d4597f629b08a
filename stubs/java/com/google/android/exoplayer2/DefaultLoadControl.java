package com.google.android.exoplayer2;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * the app only creates one for ExoPlayerFactory; the stand-in player buffers through MediaPlayer.
 */
public final class DefaultLoadControl
{
    public DefaultLoadControl()
    {
    }
}
