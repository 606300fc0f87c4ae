package com.norrilor.serendipity.internal.modules.poi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A client point of interest as stored: the set (label) it belongs to, the tile it came in and its
 * position.
 */
public class ContainerClientPoi implements Serializable {

    private static final long serialVersionUID = -2203318553616917370L;

    @SerializedName("poi_id")
    private String poiId;
    @SerializedName("name")
    private String name;
    @SerializedName("set_id")
    private String setId;
    @SerializedName("tile_id")
    private String tileId;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public ContainerClientPoi(String poiId, String name, String setId, String tileId, double latitude, double longitude) {
        this.poiId = poiId;
        this.name = name;
        this.setId = setId;
        this.tileId = tileId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getName() {
        return name;
    }

    public String getSetId() {
        return setId;
    }

    public String getTileId() {
        return tileId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "ContainerClientPoi{poiId='" + poiId + "', setId='" + setId + "', tileId='" + tileId
                + "', latitude=" + latitude + ", longitude=" + longitude + '}';
    }
}
