package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import hh.a_2;

import java.io.Serializable;

/**
 * A named point of interest with a coordinate and an id.
 */
public class PoiPoint implements Serializable {

    /**
     * Changing this value stops Java deserialisation of instances written with the old value.
     */
    private static final long serialVersionUID = 4425158195344959724L;

    @a_2("coordinates")
    public PoiCoordinate coordinate;

    @a_2("name")
    public String name;

    /**
     * The id is read from the geo_point_id key, not poi_id.
     */
    @a_2("geo_point_id")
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
        return "PoiPoint{" +
                "name='" + name + '\'' +
                ", poiId='" + poiId + '\'' +
                ", coordinate=" + coordinate +
                '}';
    }
}
