/*
 * Carries one int vibration length, fixed at construction and read through getVibrationLengthMS.
 */
package com.elvimex.mpi.elvimex.events;

public class VibrateDeviceEvent {
    private int mVibrationLengthMS;
    public int getVibrationLengthMS() { return mVibrationLengthMS; }

    public VibrateDeviceEvent(int vibrationLengthMS) {
        mVibrationLengthMS = vibrationLengthMS;
    }
}
