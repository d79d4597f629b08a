package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * the app only creates one to hand on; the stand-in player measures nothing.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter
{
    public DefaultBandwidthMeter()
    {
    }
}
