/*
 * Uses the default constructor, so the flag starts true and changes only through setShowSelect.
 */
package com.elvimex.mpi.elvimex.events;

public class ShowSelectEvent {
    private boolean mShowSelect = true;

    public void setShowSelect(boolean showSelect) { this.mShowSelect = showSelect; }
    public boolean getShowSelect() { return mShowSelect; }
}
