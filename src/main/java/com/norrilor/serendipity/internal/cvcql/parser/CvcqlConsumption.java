/*
 * Gson-mapped bounds for time spent consuming: one value under "gte", one under "lt" and a period,
 * all read as longs.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CvcqlConsumption implements Serializable {

    /**
     * A missing key leaves its bound at 0, which the getters return unchanged.
     */
    @SerializedName("gte")
    public long greaterThan;

    @SerializedName("lt")
    public long lessThan;

    @SerializedName("period")
    public long period;

    private static final long serialVersionUID = 4976862447780211322L;

    @Override
    public String toString() {
        return "CvcqlConsumption{" + "greaterThan=" + greaterThan
                + ", lessThan=" + lessThan + ", period=" + period + '}';
    }

    public long getGreaterThan() {
        return greaterThan;
    }

    public long getLessThan() {
        return lessThan;
    }

    public long getPeriod() {
        return period;
    }
}
