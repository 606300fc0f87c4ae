/*
 * Groups a set of Points with a label, a visit count, tags and a ClusterType. It computes its
 * centre as the mean of the points' coordinate arrays and encodes that centre as a quad key
 * string. DbscanClusterer creates clusters with the no-arg constructor and grows them through
 * addPoint. Equality and hashing depend only on the point set, and the natural ordering puts
 * larger clusters first.
 */
package com.norrilor.serendipity.internal.dbscan.apache;

import geo.QuadKey;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Cluster implements Serializable, Comparable<Cluster> {

    private static final long serialVersionUID = 1046574487396160795L;
    @SerializedName("points")
    private Set<Point> points;
    @SerializedName("label")
    private String label;
    @SerializedName("visitCount")
    private int visitCount;
    @SerializedName("tags")
    private List<String> tags;
    @SerializedName("type")
    private ClusterType type;

    public Cluster() {
        // Starts with an empty mutable set so addPoint works at once. The label stays null and
        // visitCount stays zero.
        this.points = new HashSet<>();
        this.type = ClusterType.UNKNOWN;
        this.tags = new ArrayList<>();
    }

    public Cluster(final String label, final Set<Point> points, final ClusterType type) {
        this.tags = new ArrayList<>();
        this.label = label;
        // Stores the caller's set itself rather than a copy, so addPoint also adds to that set.
        this.points = points;
        this.type = type;
    }

    public Cluster(final String label, final Set<Point> points, final ClusterType type, final int visitCount) {
        this.tags = new ArrayList<>();
        this.label = label;
        this.points = points;
        this.type = type;
        this.visitCount = visitCount;
    }

    public Cluster(final String label, final Set<Point> points, final ClusterType type, final int visitCount, final List<String> tags) {
        this.tags = new ArrayList<>();
        this.label = label;
        this.points = points;
        this.type = type;
        this.visitCount = visitCount;
        this.tags = tags;
    }

    public Set<Point> getPoints() {
        return points;
    }

    public void addPoint(final Point point) {
        this.points.add(point);
    }

    public int getPointsCount() {
        return this.points.size();
    }

    /**
     * get cluster centre point
     *
     * @return point if points belong(s) to cluster else null
     */
    public LatLng getCentroid() {
        // An empty cluster has no centre. The dimension count comes from the first point the set
        // yields, and every point is then read at that many indices.
        if (points.isEmpty()) return null;
        final int dimensions = points.iterator().next().getPoints().length;
        final double[] centroid = new double[dimensions];
        for (final Point point : points) {
            final double[] dimension = point.getPoints();
            for (int i = 0; i < dimensions; i++) {
                centroid[i] += dimension[i];
            }
        }

        // Divides each summed coordinate by the point count. For points (10, 20) and (12, 24), the
        // sums (22, 44) become the centre (11, 22).
        for (int i = 0; i < dimensions; i++) {
            centroid[i] /= points.size();
        }
        // Only the first two dimensions form the LatLng, so a one-dimensional coordinate array
        // gives null.
        if (dimensions >= 2) {
            return new LatLng(centroid[0], centroid[1]);
        } else return null;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Cluster && (hashCode() == obj.hashCode());
    }

    @Override
    public int hashCode() {
        // Copies the set into a list in the set's iteration order and returns the list's hash,
        // which is built from each Point's hashCode.
        final List<Point> pointList = new ArrayList<>(this.points);
        return pointList.hashCode();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getQuadTree() {
        final LatLng pointCentroid = getCentroid();
        if (pointCentroid == null) {
            return null;
        }

        // Uses a default precision of 10, while the overload below takes the precision from the
        // caller. Both return null when there is no centre.
        final QuadKey baseQuadKey = QuadKey.encode(pointCentroid, 10);
        return baseQuadKey.getKey();
    }

    public String getQuadTree(final int precision) {
        final LatLng pointCentroid = getCentroid();

        if (pointCentroid == null) {
            return null;
        }

        final QuadKey baseQuadKey = QuadKey.encode(pointCentroid, precision);
        return baseQuadKey.getKey();
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(final List<String> tags) {
        this.tags = tags;
    }

    public ClusterType getType() {
        return type;
    }

    public void setType(final ClusterType type) {
        this.type = type;
    }

    @Override
    public int compareTo(final Cluster cluster) {
        // The arguments are reversed so that sorting is descending by point count, and a 5-point
        // cluster comes before a 3-point one.
        return Integer.compare(cluster.getPointsCount(), this.getPointsCount());
    }

    @Override
    public String toString() {
        return "Cluster{" + "count='" + getPointsCount() + '\'' +
                ", type=" + type + '\'' +
                ", label='" + label + '\'' +
                ", visits='" + visitCount + '\'' +
                ", tags='" + tags + '\'' +
                ", points=" + points +
                '}';
    }

    public enum ClusterType {
        UNKNOWN, NOISE, PROTO, VANILLA
    }
}
