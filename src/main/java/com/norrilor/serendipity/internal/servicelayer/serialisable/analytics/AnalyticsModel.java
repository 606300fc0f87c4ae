/*
 * Gathers the sub-reports of one analytics upload into a single object graph that Gson turns into
 * nested JSON, each child class becoming an object or array under its key. It is built in one step
 * by the full constructor or filled by Gson after the no-arg constructor, and is then read through
 * getters. The only member changed afterwards is the in-memory analytics id.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Root of the analytics report; each SerializedName value is the key written for that field, so renaming
 * a field is safe but changing a key is not.
 */
public class AnalyticsModel implements Serializable
{

    /**
     * Must stay fixed for Java deserialisation of stored instances; changing it makes reading data
     * written under the old value throw InvalidClassException.
     */
    private static final long serialVersionUID = 8685544389469609392L;


    @SerializedName(value = "freq_loc_hist")
    private FrequentLocationHistogram freq_loc_hist;

    /**
     * Elements are untyped, so when Gson reads JSON back it turns objects into maps and numbers
     * into Double.
     */
    @SerializedName(value = "journey_stats")
    private List<Object> journey_stats;


    @SerializedName(value = "fw_ops")
    private FwOps fw_ops;

    @SerializedName(value = "os")
    private OperativeSystemStats os;

    @SerializedName(value = "consumption_stats")
    private List<ConsumptionStats> consumptionStats;


    @SerializedName(value = "report_date")
    private String report_date;

    @SerializedName(value = "collation_date")
    private String collation_date;

    @SerializedName(value = "opportunity_stats")
    private OpportunityStats opportunityStats;

    @SerializedName(value = "core_algo")
    private CoreAlgo coreAlgo;

    /**
     * Transient, so it is left out of Java serialisation and comes back null after
     * deserialisation; it has no SerializedName key and is set only through setAnalyticsId.
     */
    public transient String analyticsId;

    public AnalyticsModel()
    {

    }

    /**
     * Parameter order differs from the key order, with consumptionStats after collation_date and
     * coreAlgo before opportunityStats; the lists are stored as given, not copied.
     */
    public AnalyticsModel(FrequentLocationHistogram freq_loc_hist, List<Object> journey_stats, FwOps fw_ops, OperativeSystemStats os, String report_date, String collation_date, List<ConsumptionStats> consumptionStats, CoreAlgo coreAlgo, OpportunityStats opportunityStats)
    {
        this.report_date = report_date;
        this.freq_loc_hist = freq_loc_hist;
        this.journey_stats = journey_stats;
        this.fw_ops = fw_ops;
        this.os = os;
        this.consumptionStats = consumptionStats;
        this.coreAlgo = coreAlgo;
        this.collation_date = collation_date;
        this.opportunityStats = opportunityStats;
    }

    public String getAnalyticsId()
    {
        return analyticsId;
    }

    public String getCollation_date()
    {
        return collation_date;
    }

    public List<ConsumptionStats> getConsumptionStats()
    {
        return consumptionStats;
    }

    public CoreAlgo getCoreAlgo()
    {
        return coreAlgo;
    }

    public FrequentLocationHistogram getFreq_loc_hist()
    {
        return freq_loc_hist;
    }

    public FwOps getFw_ops()
    {
        return fw_ops;
    }

    public List<Object> getJourney_stats()
    {
        return journey_stats;
    }

    public OpportunityStats getOpportunityStats()
    {
        return opportunityStats;
    }

    public OperativeSystemStats getOs()
    {
        return os;
    }

    public String getReport_date()
    {
        return report_date;
    }

    /**
     * Gson leaves transient fields out by default, so the id stays out of the JSON too and lives
     * only on this object in memory.
     */
    public void setAnalyticsId(String analyticsId)
    {
        this.analyticsId = analyticsId;
    }
}
