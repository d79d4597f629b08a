/*
 * An event class with no fields; its type alone signals subscribers.
 */
package com.elvimex.mpi.elvimex.events;

public class RefreshUIEvent {
    public RefreshUIEvent() { }
}
