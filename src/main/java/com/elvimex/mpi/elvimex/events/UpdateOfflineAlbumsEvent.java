/*
 * An empty event class; its type alone is its content.
 */
package com.elvimex.mpi.elvimex.events;

public class UpdateOfflineAlbumsEvent {
    public UpdateOfflineAlbumsEvent() {

    }
}
