package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * the two playback states the app checks and the listener it implements.
 */
public interface ExoPlayer
{
    /** Prepared and able to play from the current position. */
    int STATE_READY = 3;

    /** Played to the end of the media. */
    int STATE_ENDED = 4;

    interface EventListener
    {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }
}
