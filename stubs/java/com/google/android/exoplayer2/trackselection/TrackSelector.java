package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * a type the app declares and hands to ExoPlayerFactory.
 */
public abstract class TrackSelector
{
}
