/*
 * Gson-mapped record of one connectivity interval: a start and an end time, both kept as unparsed
 * strings, plus a type label. Nothing checks that the end follows the start or that either is
 * present.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitConsumptionConnectivity implements Serializable {

    private static final long serialVersionUID = -3952217749681368555L;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("type")
    public String type;

    /**
     * Lets Gson and callers build an empty instance whose three fields all stay null.
     */
    public RetrofitConsumptionConnectivity() {
    }

    public RetrofitConsumptionConnectivity(
            String startTime,
            String endTime,
            String type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside its quotes, for example startTime='null'.
        return "RetrofitConsumptionConnectivity{" +
                "startTime='" + startTime + '\'' +
                "endTime='" + endTime + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
