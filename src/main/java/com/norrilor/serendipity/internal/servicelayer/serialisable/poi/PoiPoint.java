/*
 * Gson-mapped named point whose poiId is read from the geo_point_id key and whose position is a
 * nested PoiCoordinate object.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PoiPoint implements Serializable {

    private static final long serialVersionUID = 4425158195344959724L;

    @SerializedName("coordinates")
    public PoiCoordinate coordinate;

    @SerializedName("name")
    public String name;

    @SerializedName("geo_point_id")
    public String poiId;

    public PoiCoordinate getCoordinate() {
        return coordinate;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    @Override
    public String toString() {
        // String concatenation calls coordinate's own toString, or prints null when the
        // coordinates key was absent.
        return "PoiPoint{" +
                "name='" + name + '\'' +
                ", poiId='" + poiId + '\'' +
                ", coordinate=" + coordinate +
                '}';
    }
}
