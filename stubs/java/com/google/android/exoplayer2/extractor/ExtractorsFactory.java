package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * a type the app declares; MediaPlayer does the parsing in the stand-in player.
 */
public interface ExtractorsFactory
{
}
