/*
 * Holds a location count, a period and a string-keyed histogram of integer counts, built by the
 * constructor or by Gson and printed by toString.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class FrequentLocationHistogram implements Serializable
{

    private static final long serialVersionUID = 753230217090527047L;

    @SerializedName(value = "num_locations")
    private int num_locations;


    @SerializedName(value = "period")
    private int period;

    /**
     * Holds the caller's map, not a copy; Gson writes it as a JSON object whose member names are
     * the map keys.
     */
    @SerializedName(value = "histogram")
    private Map<String, Integer> histogram;

    public FrequentLocationHistogram()
    {

    }

    public FrequentLocationHistogram(int num_locations, int period, Map<String, Integer> histogram)
    {
        this.num_locations = num_locations;
        this.period = period;
        this.histogram = histogram;
    }

    public Map<String, Integer> getHistogram()
    {
        return histogram;
    }

    public int getNum_locations()
    {
        return num_locations;
    }

    public int getPeriod()
    {
        return period;
    }

    /**
     * With num_locations=3, period=7 and a histogram of {a=1}, this prints
     * FrequentLocationHistogram{num_locations=3, period=7, histogram={a=1}}, and a null map prints
     * as null.
     */
    @Override
    public String toString()
    {
        return "FrequentLocationHistogram{" +
                "num_locations=" + num_locations +
                ", period=" + period +
                ", histogram=" + histogram +
                '}';
    }
}
