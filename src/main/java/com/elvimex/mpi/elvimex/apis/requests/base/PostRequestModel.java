/*
 * Fixes the verb to POST and reports shouldWriteToServer as true for every subclass unless one
 * overrides it again.
 */
package com.elvimex.mpi.elvimex.apis.requests.base;

import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

public abstract class PostRequestModel extends BaseRequestModel
{
    @Override
    public HTTPHelper.RequestType getRequestType()
    {
        return HTTPHelper.RequestType.POST;
    }

    @Override
    public boolean shouldWriteToServer()
    {
        return true;
    }
}
