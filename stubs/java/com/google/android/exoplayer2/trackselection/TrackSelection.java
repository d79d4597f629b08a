package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * the Factory type the app declares; MediaPlayer picks the tracks in the stand-in player.
 */
public interface TrackSelection
{
    interface Factory
    {
    }
}
