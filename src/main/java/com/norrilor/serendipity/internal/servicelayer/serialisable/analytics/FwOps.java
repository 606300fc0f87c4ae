/*
 * Holds three operation counters plus the list of APIError records, built by the constructor or by
 * Gson after the no-arg constructor, and exposed through read-only getters.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FwOps implements Serializable
{

    private static final long serialVersionUID = 8624942316338136463L;

    @SerializedName(value = "config_count")
    private int config_count;

    @SerializedName(value = "geopoint_count")
    private int geopoint_count;

    @SerializedName(value = "auth_fail_count")
    private int auth_fail_count;


    /**
     * Written as a JSON array of APIError objects; by default Gson omits a null list entirely,
     * while an empty list appears as [].
     */
    @SerializedName(value = "api_errors")
    private List<APIError> apiErrors;

    public FwOps()
    {

    }

    /**
     * The first three parameters are all int, so nothing but the caller's care keeps their order
     * right.
     */
    public FwOps(int config_count, int geopoint_count, int auth_fail_count, List<APIError> apiErrors)
    {
        this.config_count = config_count;
        this.geopoint_count = geopoint_count;
        this.auth_fail_count = auth_fail_count;
        this.apiErrors = apiErrors;
    }

    public List<APIError> getApiErrors()
    {
        return apiErrors;
    }

    public int getAuth_fail_count()
    {
        return auth_fail_count;
    }

    public int getConfig_count()
    {
        return config_count;
    }

    public int getGeopoint_count()
    {
        return geopoint_count;
    }
}
