package com.google.android.exoplayer2.source;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * a type the app declares; ExtractorMediaSource is the one kind there is.
 */
public interface MediaSource
{
}
