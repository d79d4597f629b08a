package com.elvimex.mpi.elvimex.interfaces;

/**
 * The permission justification generic interface to handle UI events.
 */
public interface IPermissionJustificationListener {
    /**
     * One method for each button of the permission justification dialog.
     */
    void onClickPositive();
    void onClickNegative();
}
