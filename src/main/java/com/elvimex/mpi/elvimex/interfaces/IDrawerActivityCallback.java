package com.elvimex.mpi.elvimex.interfaces;

/**
 * Drawer activity generic interface to handle UI events.
 *
 */

public interface IDrawerActivityCallback extends IBaseActivityCallback {
    /**
     * Adds toolbar arrow control and fragment switching on top of the base dialog callbacks.
     */
    void setShowUpArrowInToolbar(boolean showUpArrow);
    void swapToFragmentPosition(int fragmentPosition);
}
