package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * the app only creates one for ExtractorMediaSource; MediaPlayer does the parsing.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory
{
    public DefaultExtractorsFactory()
    {
    }
}
