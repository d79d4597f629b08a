/*
 * Carries the MediaModel passed to its constructor, which getDeletedModel returns unchanged;
 * nothing here checks it for null.
 */
package com.elvimex.mpi.elvimex.events;

import com.elvimex.mpi.elvimex.models.MediaModel;

public class LocalFileDeletedEvent {
    private MediaModel mDeletedModel;
    public MediaModel getDeletedModel(){
        return mDeletedModel;
    }

    public LocalFileDeletedEvent(
            MediaModel deletedModel

    ) {
        mDeletedModel = deletedModel;
    }
}
