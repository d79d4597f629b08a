/*
 * Defines an event without data; only its type is meaningful.
 */
package com.elvimex.mpi.elvimex.events;

public class MediaScanningCompleteEvent {
    public MediaScanningCompleteEvent() { }
}
