package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * keeps the user agent that ExtractorMediaSource passes on to the player.
 */
public final class DefaultDataSourceFactory
{
    private final String mUserAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter)
    {
        mUserAgent = userAgent;
    }

    public String getUserAgent()
    {
        return mUserAgent;
    }
}
