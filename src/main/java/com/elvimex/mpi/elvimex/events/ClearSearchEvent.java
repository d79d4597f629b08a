/*
 * Defines an event with no data; its type alone is its content.
 */
package com.elvimex.mpi.elvimex.events;

public class ClearSearchEvent {
    public ClearSearchEvent() { }
}
