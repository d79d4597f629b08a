/*
 * Fixes the verb to GET for subclasses; every other default comes unchanged from BaseRequestModel.
 */
package com.elvimex.mpi.elvimex.apis.requests.base;

import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;

public abstract class GetRequestModel extends BaseRequestModel
{
    @Override
    public HTTPHelper.RequestType getRequestType()
    {
        return HTTPHelper.RequestType.GET;
    }
}
