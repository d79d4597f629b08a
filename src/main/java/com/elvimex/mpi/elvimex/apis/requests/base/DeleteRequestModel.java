/*
 * Fixes the verb to DELETE; shouldWriteToServer stays false as inherited, so subclasses that
 * change data must override it.
 */
package com.elvimex.mpi.elvimex.apis.requests.base;

import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

public abstract class DeleteRequestModel extends BaseRequestModel
{
    /**
     *
     * @return request type
     */
    @Override
    public HTTPHelper.RequestType getRequestType()
    {
        return HTTPHelper.RequestType.DELETE;
    }
}
