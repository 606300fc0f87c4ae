/*
 * Holds one consumption payload as four parallel lists, each bound by Gson to a snake_case JSON
 * key, and is also Java-Serializable so it can be passed or stored whole. The constructor, getters
 * and setters store and return the lists by reference, with no copying or null checks. A key
 * missing from the JSON therefore leaves its list null, and callers must check before iterating.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RetrofitConsumption implements Serializable {

    /**
     * Changing this value makes instances Java-serialised with the current value fail to
     * deserialise with InvalidClassException.
     */
    private static final long serialVersionUID = -4249428358939246806L;

    @SerializedName("consumption_entities")
    public List<RetrofitConsumptionEntity> consumptionEntities;

    /**
     * The elements are declared as Object, so Gson builds each entry from the JSON shape alone;
     * for example, a JSON object becomes a map and a number becomes a Double.
     */
    @SerializedName("activities")
    public List<Object> activityList;

    @SerializedName("battery")
    public List<RetrofitConsumptionBattery> batteryList;

    @SerializedName("connectivity_status")
    public List<RetrofitConsumptionConnectivity> connectivityList;

    public RetrofitConsumption() {
    }

    /**
     * Parameter order matches field order, and any argument may be null and is stored as is.
     */
    public RetrofitConsumption(List<RetrofitConsumptionEntity> consumptionEntities,
                               List<Object> activityList,
                               List<RetrofitConsumptionBattery> batteryList,
                               List<RetrofitConsumptionConnectivity> connectivityList) {
        this.consumptionEntities = consumptionEntities;
        this.activityList = activityList;
        this.batteryList = batteryList;
        this.connectivityList = connectivityList;
    }

    public List<Object> getActivityList() {
        return activityList;
    }

    public List<RetrofitConsumptionBattery> getBatteryList() {
        return batteryList;
    }

    public List<RetrofitConsumptionConnectivity> getConnectivityList() {
        return connectivityList;
    }

    public List<RetrofitConsumptionEntity> getConsumptionEntities() {
        return consumptionEntities;
    }

    public void setActivityList(List<Object> activityList) {
        this.activityList = activityList;
    }

    public void setBatteryList(List<RetrofitConsumptionBattery> batteryList) {
        this.batteryList = batteryList;
    }

    public void setConnectivityList(List<RetrofitConsumptionConnectivity> connectivityList) {
        this.connectivityList = connectivityList;
    }

    public void setConsumptionEntities(List<RetrofitConsumptionEntity> consumptionEntities) {
        this.consumptionEntities = consumptionEntities;
    }
}
