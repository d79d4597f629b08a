/*
 * Events from media capture to its UI: playback end, flash and camera state, capture pane and
 * saving menu item visibility, player start with a local path, and a new thumbnail file.
 */
package com.elvimex.mpi.elvimex.interfaces;

import java.io.File;

/**
 * Capture media generic interface to handle UI events.
 *
 */
public interface ICaptureMediaListener {
    void onAudioPlaybackCompleted();
    void onLayoutUpdateForFlashStateRequested(boolean flashIsOn);
    void onLayoutUpdateForCameraStateRequested(boolean cameraIsTurnedOn);
    void onShowCaptureMediaPaneRequested();
    void onHideCaptureMediaPaneRequested();
    void onShowSavingMenuItem();
    void onHideSavingMenuItem();
    void onMediaPlayerStarted(final String absoluteLocalPath);
    void onLatestMediaThumbnailGenerated(File targetFile);
}
