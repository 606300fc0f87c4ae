/*
 * Groups points with the DBSCAN scheme. A point with at least minPoints neighbours within eps
 * becomes a core point and seeds a cluster, which then grows through the neighbourhoods of further
 * core points. Distance is Euclidean on each point's pointsAxis, and in proto mode neighbours must
 * also be more than timeWindow apart in time. The run writes statuses onto the Point objects it is
 * given. It returns the clusters together with the points left as noise.
 */
package com.norrilor.serendipity.internal.dbscan.apache;

import android.util.Pair;

import com.norrilor.serendipity.internal.dbscan.apache.Point.PointStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.data.ClusterLoader;

import app.analytics.util.TimeConstants;

/**
 * DBSCAN clustering of points.
 */
public final class DbscanClusterer {

    /**
     * Prototype cluster duration threshold
     */
    public final long timeWindow;
    /**
     * Epsilon
     */
    public final int eps;
    /**
     * Prototypal or Vanilla
     */
    public final boolean proto;
    /**
     * Minimum number of neighbouring points required for the center to be
     * considered as a core point.
     */
    public final int minPoints;

    public DbscanClusterer(final ClusterLoader clusterLoader, final boolean proto) {
        // Reads the thresholds from the loader's settings. The defaults are one hour for
        // timeWindow, 30 for eps, and a minimum of 2 neighbours in proto mode or 7 otherwise.
        this.timeWindow = clusterLoader.settings.getLong(
                "CLUSTER_PROTO_DURATION_LABEL", TimeConstants.ONE_HOUR_MILLIS);
        this.eps = clusterLoader.settings.getInt("CLUSTER_EPS_LABEL", 30);
        this.proto = proto;
        this.minPoints = proto ? clusterLoader.settings.getInt("CLUSTER_PROTO_MIN_POINTS_LABEL", 2)
                : clusterLoader.settings.getInt("CLUSTER_VANILLA_MIN_POINTS_LABEL", 7);
    }

    /**
     * Points should start as UNKNOWN, because only UNKNOWN points are examined as seeds or
     * expanded. Empty input returns an empty cluster list and an empty noise set.
     */
    public final Pair<List<Cluster>, Set<Point>> clusterPoints(final Set<Point> points) {
        final List<Cluster> clusters = new ArrayList<>();
        final Set<Point> noise = new HashSet<>();
        if (points.isEmpty()) {
            return new Pair<>(clusters, noise);
        }
        // neighbors serves as the work queue and bufferNeighbors as scratch space for one
        // neighbour's neighbourhood. clusterNeighbors records every point taken from the queue for
        // the current cluster.
        final Set<Point> clusterNeighbors = new HashSet<>();
        final Set<Point> bufferNeighbors = new HashSet<>();
        final Set<Point> neighbors = new HashSet<>();
        for (final Point point : points) {
            if (point.getStatus() == PointStatus.UNKNOWN) {
                neighbors.clear();
                // In proto mode a neighbour must lie more than the time window apart
                for (final Point pn : points) {
                    // Without the time test a point is its own neighbour at distance zero, so the
                    // vanilla default of 7 means the point plus six others. In proto mode the zero
                    // time gap excludes the point itself.
                    if ((this.proto && Math.abs(pn.getEpochTime() - point.getEpochTime()) > timeWindow
                            && eps >= Math.sqrt(Math.pow(pn.getPointsAxis()[0] - point.getPointsAxis()[0], 2)
                            + Math.pow(pn.getPointsAxis()[1] - point.getPointsAxis()[1], 2)))
                            || (!this.proto && eps >= Math.sqrt(Math.pow(pn.getPointsAxis()[0] - point.getPointsAxis()[0], 2)
                            + Math.pow(pn.getPointsAxis()[1] - point.getPointsAxis()[1], 2)))) {
                        neighbors.add(pn);
                    }
                }
                // A point below minPoints is marked NOISE, but a later core point can still turn
                // it into a border point.
                if (neighbors.size() >= minPoints) {
                    final Cluster curCluster = new Cluster();
                    point.setStatus(PointStatus.CORE_POINT);
                    curCluster.addPoint(point);
                    clusters.add(curCluster);
                    clusterNeighbors.clear();
                    while (!neighbors.isEmpty()) {
                        // Takes an arbitrary point out of the set, so the order of expansion
                        // follows HashSet iteration.
                        final Point neighbor = neighbors.iterator().next();
                        neighbors.remove(neighbor);
                        clusterNeighbors.add(neighbor);
                        // An earlier noise point that lies within reach of this core joins as a
                        // border point and is not expanded further.
                        if (neighbor.getStatus() == PointStatus.NOISE) {
                            neighbor.setStatus(PointStatus.BORDER_POINT);
                            curCluster.addPoint(neighbor);
                        }
                        // Points already marked CORE_POINT or BORDER_POINT, by this cluster or an
                        // earlier one, are not added again.
                        if (neighbor.getStatus() == PointStatus.UNKNOWN) {
                            bufferNeighbors.clear();
                            for (final Point pn : points) {
                                if ((this.proto && Math.abs(pn.getEpochTime() - neighbor.getEpochTime()) > timeWindow
                                        && eps >= Math.sqrt(Math.pow(pn.getPointsAxis()[0] - neighbor.getPointsAxis()[0], 2)
                                        + Math.pow(pn.getPointsAxis()[1] - neighbor.getPointsAxis()[1], 2)))
                                        || (!this.proto && eps >= Math.sqrt(Math.pow(pn.getPointsAxis()[0] - neighbor.getPointsAxis()[0], 2)
                                        + Math.pow(pn.getPointsAxis()[1] - neighbor.getPointsAxis()[1], 2)))) {
                                    bufferNeighbors.add(pn);
                                }
                            }
                            if (bufferNeighbors.size() >= minPoints) {
                                neighbor.setStatus(PointStatus.CORE_POINT);
                                // Dropping points already taken for this cluster stops the loop
                                // from queuing them a second time.
                                bufferNeighbors.removeAll(clusterNeighbors);
                                neighbors.addAll(bufferNeighbors);
                            } else {
                                neighbor.setStatus(PointStatus.BORDER_POINT);
                            }
                            curCluster.addPoint(neighbor);
                        }
                    }
                } else {
                    point.setStatus(PointStatus.NOISE);
                }
            }
        }
        for (final Point point : points) {
            // Only points still marked NOISE after every expansion are reported as noise.
            if (PointStatus.NOISE == point.getStatus()) {
                noise.add(point);
            }
        }
        int index = TimeConstants.SMALL_THRESHOLD;
        return new Pair<>(clusters, noise);
    }
}
