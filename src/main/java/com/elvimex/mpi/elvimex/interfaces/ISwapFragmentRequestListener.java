package com.elvimex.mpi.elvimex.interfaces;

/**
 * The drawer layout generic interface to handle UI events.
 *
 */
public interface ISwapFragmentRequestListener {
    /**
     * The position says which fragment to show.
     */
    void onFragmentSwapRequested(int position);
}
