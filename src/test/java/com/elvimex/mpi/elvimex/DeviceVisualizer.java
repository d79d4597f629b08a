/*
 * A Robolectric shadow for Visualizer that reports fixed capture limits: sizes from 128 to 1024
 * and a maximum rate of 20000. It records in sLast the instance that last had a capture listener
 * set. A test clears sLast, waits for it to be set, and then feeds data through the base shadow.
 */
package com.elvimex.mpi.elvimex;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/** The device's visualizer limits, which Robolectric's ShadowVisualizer leaves out; keeps the last one made. */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    /**
     * Static, so a test can reach the shadow behind the visualizer that the app created; nothing
     * here resets it, so a test that uses it sets it to null first.
     */
    static DeviceVisualizer sLast;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Override
    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        // Recorded before the base call, so the instance is known whatever the base call returns.
        sLast = this;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }
}
