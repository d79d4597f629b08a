package com.elvimex.mpi.elvimex.interfaces;

/**
 * Snack bar maker generic interface to handle UI events.
 *
 */
public interface ISnackBarMakerListener {
    /**
     * Called when the snack bar is dismissed or its action is clicked.
     */
    void onDismiss();
    void onClick();
}
