package com.google.android.exoplayer2;

/**
 * Stand-in for part of the old ExoPlayer 2 API (those members are in no served release):
 * the error handed to ExoPlayer.EventListener.onPlayerError when playback cannot start or fails.
 */
public final class ExoPlaybackException extends Exception
{
    ExoPlaybackException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
