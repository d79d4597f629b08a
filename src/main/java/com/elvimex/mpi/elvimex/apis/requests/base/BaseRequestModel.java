/*
 * Abstract base for API request objects: subclasses supply the endpoint URL and HTTP verb, the
 * body is the object itself turned into JSON, and the header and write flags take their defaults
 * here.
 */
package com.elvimex.mpi.elvimex.apis.requests.base;

import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.utils.JSONHelper;

public abstract class BaseRequestModel
{
    protected final transient int mTimeOutMS = 30000;

    public abstract String getHostURL();

    public int getTimeOutMS() {
        return mTimeOutMS;
    }

    public String getBodyContent()
    {
        return JSONHelper.toJson(this);
    }

    public boolean getIncludeAuthToken()
    {
        return true;
    }

    public boolean getIncludeOrgCacheKey() {return true;}

    public abstract HTTPHelper.RequestType getRequestType();

    public boolean shouldWriteToServer()
    {
        return false;
    }
}
