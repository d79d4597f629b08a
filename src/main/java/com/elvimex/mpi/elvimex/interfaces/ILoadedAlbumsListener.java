/*
 * Callback with no arguments, signalled when albums have finished loading.
 */
package com.elvimex.mpi.elvimex.interfaces;

public interface ILoadedAlbumsListener {
    void onLoaded();
}
