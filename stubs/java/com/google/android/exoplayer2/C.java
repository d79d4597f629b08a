package com.google.android.exoplayer2;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release): the
 * constant that SimpleExoPlayer.getDuration returns while the duration is unknown.
 */
public final class C
{
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C()
    {
    }
}
