package com.google.android.exoplayer2;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * only a parameter type of ExoPlayer.EventListener.onTimelineChanged; the stand-in player never reports one.
 */
public final class Timeline
{
    private Timeline()
    {
    }
}
