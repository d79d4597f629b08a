package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * keeps the media Uri and the user agent of its data source factory for SimpleExoPlayer.prepare.
 */
public final class ExtractorMediaSource implements MediaSource
{
    /** The app passes null for it; nothing is ever reported. */
    public interface EventListener
    {
    }

    private final Uri mUri;
    private final String mUserAgent;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener)
    {
        mUri = uri;
        mUserAgent = dataSourceFactory.getUserAgent();
    }

    public Uri getUri()
    {
        return mUri;
    }

    /**
     * Sent as the User-Agent header when the Uri is fetched over HTTP(S).
     */
    public String getUserAgent()
    {
        return mUserAgent;
    }
}
