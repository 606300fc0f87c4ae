/*
 * Holds six int totals in three duration and count pairs, for non_def, def and consumption, set by
 * the constructor or by Gson and read through getters. No sums or ratios are computed here; each
 * value is stored as received.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpportunityStats implements Serializable
{

    private static final long serialVersionUID = -3471406181112499919L;

    /**
     * Each total is an int, so Gson rejects a JSON value above 2147483647 or one with a fraction
     * instead of truncating it, and a missing key leaves 0.
     */
    @SerializedName(value = "total_non_def_oppo_duration")
    private int total_non_def_oppo_duration;

    @SerializedName(value = "total_non_def_oppo_count")
    private int total_non_def_oppo_count;

    @SerializedName(value = "total_def_oppo_duration")
    private int total_def_oppo_duration;

    @SerializedName(value = "total_def_oppo_count")
    private int total_def_oppo_count;

    @SerializedName(value = "total_consumption_duration")
    private int total_consumption_duration;

    @SerializedName(value = "total_consumption_count")
    private int total_consumption_count;

    public OpportunityStats()
    {

    }

    /**
     * Parameters follow field and key order exactly; since all six are int, a swapped pair such as
     * a duration and its count still compiles.
     */
    public OpportunityStats( int total_non_def_oppo_duration, int total_non_def_oppo_count, int total_def_oppo_duration, int total_def_oppo_count, int total_consumption_duration, int total_consumption_count)
    {

        this.total_non_def_oppo_duration = total_non_def_oppo_duration;
        this.total_non_def_oppo_count = total_non_def_oppo_count;
        this.total_def_oppo_duration = total_def_oppo_duration;
        this.total_def_oppo_count = total_def_oppo_count;
        this.total_consumption_duration = total_consumption_duration;
        this.total_consumption_count = total_consumption_count;
    }

    public int getTotal_consumption_count()
    {
        return total_consumption_count;
    }

    public int getTotal_consumption_duration()
    {
        return total_consumption_duration;
    }

    public int getTotal_def_oppo_count()
    {
        return total_def_oppo_count;
    }

    public int getTotal_def_oppo_duration()
    {
        return total_def_oppo_duration;
    }

    public int getTotal_non_def_oppo_count()
    {
        return total_non_def_oppo_count;
    }

    public int getTotal_non_def_oppo_duration()
    {
        return total_non_def_oppo_duration;
    }
}
