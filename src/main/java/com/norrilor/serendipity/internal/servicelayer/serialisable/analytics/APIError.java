/*
 * Holds one api name with an error code, a failure count and a timestamp string, set either by the
 * four-argument constructor or by Gson through the no-arg one.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serialisable record of failed calls to one api, carried in FwOps.apiErrors; the JSON keys come
 * from the SerializedName annotations, not the field names.
 */
public class APIError implements Serializable
{

    private static final long serialVersionUID = 3484584250837531045L;


    /**
     * Prints in field order, so new APIError("x", 5, "t", 2) gives APIError{api='x', error=5,
     * count=2, timestamp='t'}; a null string shows as 'null'.
     */
    @Override
    public String toString()
    {
        return "APIError{" +
                "api='" + api + '\'' +
                ", error=" + error+
                ", count="+count+
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    @SerializedName(value = "api")
    private String api;
    @SerializedName(value = "error")
    private int error;

    @SerializedName(value = "count")
    private int count;

    @SerializedName(value = "timestamp")
    private String timestamp;

    public APIError()
    {

    }

    /**
     * Takes timestamp before count, unlike the field order, and since error and count are both
     * int, swapping them still compiles.
     */
    public APIError(String api, int error, String timestamp,int count)
    {
        this.api = api;
        this.error = error;
        this.timestamp = timestamp;
        this.count=count;
    }

    public String getApi()
    {
        return api;
    }

    public int getCount()
    {
        return count;
    }

    public int getError()
    {
        return error;
    }

    public String getTimestamp()
    {
        return timestamp;
    }
}
