package com.elvimex.mpi.elvimex.interfaces;

/**
 * Generic callback for the result of an asynchronous task.
 *
 */
public interface IAsyncTaskListener<T> {
    /**
     * Results arrive as a typed value; failures arrive as a message string.
     */
    void onSuccess(T returnsResult);
    void onError(String errorMessage);
}
