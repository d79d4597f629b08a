package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * the app only creates one for ExoPlayerFactory; MediaPlayer picks the tracks.
 */
public final class DefaultTrackSelector extends TrackSelector
{
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory)
    {
    }
}
