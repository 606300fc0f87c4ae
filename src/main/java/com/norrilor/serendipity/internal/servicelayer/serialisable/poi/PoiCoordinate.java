package com.norrilor.serendipity.internal.servicelayer.serialisable.poi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Position of a client point of interest, in degrees.
 */
public class PoiCoordinate implements Serializable {

    private static final long serialVersionUID = 3460193817227310164L;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "PoiCoordinate{latitude=" + latitude + ", longitude=" + longitude + '}';
    }
}
