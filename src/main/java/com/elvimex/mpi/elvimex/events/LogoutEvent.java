/*
 * An empty event class whose type alone is its content.
 */
package com.elvimex.mpi.elvimex.events;

public class LogoutEvent {
}
