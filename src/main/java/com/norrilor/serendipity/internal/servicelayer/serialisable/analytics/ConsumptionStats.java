package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One day's consumption in the analytics report: how many consumptions were recorded and how long
 * the user listened (seconds).
 */
public class ConsumptionStats implements Serializable {

    private static final long serialVersionUID = -880414519237014926L;

    @SerializedName("day")
    public final String day;
    @SerializedName("count")
    public final int count;
    @SerializedName("seconds")
    public final long seconds;

    public ConsumptionStats(String day, int count, long seconds) {
        this.day = day;
        this.count = count;
        this.seconds = seconds;
    }

    @Override
    public String toString() {
        return "ConsumptionStats{day='" + day + "', count=" + count + ", seconds=" + seconds + '}';
    }
}
