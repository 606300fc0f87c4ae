/*
 * Carries eleven int counters and coefficients of one core run for the report, set by the full
 * constructor or by Gson after the no-arg one. There are no getters, and Gson reads the fields
 * directly when writing JSON. A key missing on read leaves its field at 0, so 0 and absent look
 * the same.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CoreAlgo implements Serializable
{

    private static final long serialVersionUID = -7820603557089970310L;

    /**
     * Field names say Factor while the keys say coeff; only the SerializedName value reaches the
     * JSON, so renaming the field changes nothing in the output.
     */
    @SerializedName(value = "slate_decimation_coeff")
    private int slateDecimationFactor;

    @SerializedName(value = "bimble_decimation_coeff")
    private int bimbleDecimationFactor;

    @SerializedName(value = "location_count")
    private int locationCount;

    @SerializedName(value = "activity_count")
    private int activityCount;

    @SerializedName(value = "geofence_count")
    private int geofenceCount;

    @SerializedName(value = "journals_count")
    private int journalsCount;

    @SerializedName(value = "ignored_journeys")
    private int ignoredJourneys;

    @SerializedName(value = "journey_schedule_failed")
    private int journeyScheduleFailed;

    @SerializedName(value = "connectivity_schedule_failed")
    private int connectivityScheduleFailed;

    @SerializedName(value = "activity_schedule_failed")
    private int activityScheduleFailed;

    @SerializedName(value = "device_schedule_failed")
    private int deviceScheduleFailed;

    public CoreAlgo()
    {

    }

    /**
     * All eleven parameters are int, so passing two in the wrong order compiles silently; the
     * order matches the field declarations.
     */
    public CoreAlgo(int slateDecimationFactor, int bimbleDecimationFactor, int locationCount, int activityCount, int geofenceCount, int journalsCount, int ignoredJourneys, int journeyScheduleFailed, int connectivityScheduleFailed, int activityScheduleFailed, int deviceScheduleFailed)
    {
        this.slateDecimationFactor = slateDecimationFactor;
        this.bimbleDecimationFactor = bimbleDecimationFactor;
        this.locationCount = locationCount;
        this.activityCount = activityCount;
        this.geofenceCount = geofenceCount;
        this.journalsCount = journalsCount;
        this.ignoredJourneys = ignoredJourneys;
        this.journeyScheduleFailed = journeyScheduleFailed;
        this.connectivityScheduleFailed = connectivityScheduleFailed;
        this.activityScheduleFailed = activityScheduleFailed;
        this.deviceScheduleFailed = deviceScheduleFailed;
    }
}
