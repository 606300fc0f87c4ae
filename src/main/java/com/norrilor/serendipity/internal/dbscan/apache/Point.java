/*
 * Holds one located sample for clustering. It has a coordinate array read as latitude and
 * longitude, a separate pointsAxis pair used for distances, and an epoch time. It also has a
 * status that DbscanClusterer overwrites, plus location and cluster identifiers. Equality and
 * hashing use only pointsAxis and epochTime, and ordering uses epochTime.
 */
package com.norrilor.serendipity.internal.dbscan.apache;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

import app.analytics.util.DateUtils;

public class Point implements Serializable, Comparable<Point> {

    private static final long serialVersionUID = -6942994292671238249L;

    @SerializedName("points")
    private double[] points;

    @SerializedName("epochTime")
    private long epochTime;

    @SerializedName("status")
    private PointStatus status;

    @SerializedName("pointsAxis")
    private double[] pointsAxis;

    @SerializedName("locationId")
    private String locationId;

    @SerializedName("clusterLabel")
    private String clusterLabel;

    /**
     * Leaves status null, and hashCode, equals and toString fail until pointsAxis and status are
     * set.
     */
    public Point() {
    }

    public Point(final double[] points, final long epochTime,
                 final double[] pointsAxis, final String locationId, final String clusterLabel) {
        this.points = points;
        this.epochTime = epochTime;
        // A new point starts as UNKNOWN, the only status from which DbscanClusterer seeds or
        // expands.
        this.status = PointStatus.UNKNOWN;
        this.pointsAxis = pointsAxis;
        this.locationId = locationId;
        this.clusterLabel = clusterLabel;
    }

    public double[] getPoints() {
        return points;
    }

    public long getEpochTime() {
        return epochTime;
    }

    public double getLatitude() {
        return points[0];
    }

    public double getLongitude() {
        return points[1];
    }

    public LatLng getLatLng() {
        return new LatLng(points[0], points[1]);
    }

    public PointStatus getStatus() {
        return status;
    }

    public void setStatus(final PointStatus status) {
        this.status = status;
    }

    public double[] getPointsAxis() {
        return pointsAxis;
    }

    public void setXY(final double[] pointsAxis) {
        this.pointsAxis = pointsAxis;
    }

    /**
     * getY reads index 0 of pointsAxis and getX reads index 1.
     */
    public double getY() {
        return pointsAxis[0];
    }

    public double getX() {
        return pointsAxis[1];
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getClusterLabel() {
        return clusterLabel;
    }

    public void setClusterLabel(String clusterLabel) {
        this.clusterLabel = clusterLabel;
    }

    @Override
    public int compareTo(final Point point) {
        // Sorts points by epochTime in ascending order.
        return Long.compare(this.epochTime, point.epochTime);
    }

    @Override
    public String toString() {
        return Arrays.toString(points) + " : " + Arrays.toString(pointsAxis) + " : " + DateUtils.formatIsoDate(epochTime)
                + " : " + status.name() + " : " + clusterLabel;
    }

    @Override
    public boolean equals(final Object obj) {
        // Two points are equal when their summed hashes match.
        return obj instanceof Point && (hashCode() == obj.hashCode());
    }

    @Override
    public int hashCode() {
        // Sums the hashes of both axis values and the time, leaving out status, coordinates and
        // labels. Changing the status therefore keeps a point findable in a HashSet, while setXY
        // changes the hash of a point already stored in one.
        int result = Double.valueOf(pointsAxis[0]).hashCode();
        result += Double.valueOf(pointsAxis[1]).hashCode();
        result += Long.valueOf(epochTime).hashCode();
        return result;
    }

    public enum PointStatus {
        UNKNOWN, NOISE, BORDER_POINT, CORE_POINT
    }
}
