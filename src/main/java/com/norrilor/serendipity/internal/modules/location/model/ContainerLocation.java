package com.norrilor.serendipity.internal.modules.location.model;

import app.geo.ProjectionConstants;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A location fix as the SDK stores it: the position in degrees, its projected axes (the same
 * projection as the clustering uses), its accuracy, time and time-zone offset.
 */
public class ContainerLocation implements Serializable {

    private static final long serialVersionUID = 6129846213853590317L;

    @SerializedName("location_id")
    private String locationId;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("y_latitude")
    private double y_latitude;
    @SerializedName("x_longitude")
    private double x_longitude;
    @SerializedName("horizontal_accuracy")
    private float horizontalAccuracyMeters;
    @SerializedName("time")
    private long time;
    @SerializedName("offset")
    private long offset;

    public ContainerLocation(String locationId, double latitude, double longitude, float horizontalAccuracyMeters, long time, long offset) {
        this.locationId = locationId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.y_latitude = Math.sin(Math.toRadians(latitude)) * ProjectionConstants.invCosScaledRadius;
        this.x_longitude = Math.toRadians(longitude) * ProjectionConstants.cosScaledRadius;
        this.horizontalAccuracyMeters = horizontalAccuracyMeters;
        this.time = time;
        this.offset = offset;
    }

    public String getLocationId() {
        return locationId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getY_latitude() {
        return y_latitude;
    }

    public double getX_longitude() {
        return x_longitude;
    }

    public float getHorizontalAccuracyMeters() {
        return horizontalAccuracyMeters;
    }

    public long getTime() {
        return time;
    }

    public long getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return "ContainerLocation{locationId='" + locationId + "', latitude=" + latitude + ", longitude=" + longitude
                + ", accuracy=" + horizontalAccuracyMeters + ", time=" + time + ", offset=" + offset + '}';
    }
}
