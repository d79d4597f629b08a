package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * a type the app declares.
 */
public interface BandwidthMeter
{
}
