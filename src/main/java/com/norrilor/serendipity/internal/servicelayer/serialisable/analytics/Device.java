/*
 * Wraps the battery consumption list that OperativeSystemStats nests under its device key.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Device implements Serializable
{
    private static final long serialVersionUID = 5859695249614287583L;

    /**
     * Elements are untyped Object, so Gson writes them by their runtime type and reads them back
     * as maps, lists, strings, Double or Boolean.
     */
    @SerializedName(value = "battery_consumption")
    private  List<Object>  batteryConsumptions;

    public Device()
    {
    }

    public Device( List<Object>  batteryConsumptions)
    {
        this.batteryConsumptions = batteryConsumptions;
    }

    public  List<Object>  getBatteryConsumptions()
    {
        return batteryConsumptions;
    }
}
