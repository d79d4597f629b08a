/*
 * Single callback asking the implementer to show the add-album popup.
 */
package com.elvimex.mpi.elvimex.interfaces;

public interface IAddOfflineListener {
    void showAddAlbumPopup();
}
