package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * the app only creates its Factory for DefaultTrackSelector.
 */
public final class AdaptiveTrackSelection
{
    private AdaptiveTrackSelection()
    {
    }

    public static final class Factory implements TrackSelection.Factory
    {
        public Factory(BandwidthMeter bandwidthMeter)
        {
        }
    }
}
