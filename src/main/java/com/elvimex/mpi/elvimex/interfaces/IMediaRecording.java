/*
 * Exposes a read-write busy flag for a media recording component.
 */
package com.elvimex.mpi.elvimex.interfaces;

public interface IMediaRecording {
    boolean getIsBusy();
    void setIsBusy(boolean isBusy);
}
