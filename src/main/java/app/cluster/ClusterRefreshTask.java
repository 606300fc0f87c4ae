/*
 * Rebuilds the stored location clusters from recent location history and returns whether the whole
 * pipeline finished. Loaded locations become points for a first DBSCAN pass, which yields vanilla
 * clusters and noise; the noise is clustered again into proto clusters, and anything still left
 * becomes one noise cluster. All clusters replace the stored set through the loader. The vanilla
 * clusters are then read back, their visits are counted from label changes across sorted points,
 * and each is tagged with the nearby client POIs found through its quad trees.
 */
package app.cluster;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Build.VERSION.SDK_INT;

import static app.analytics.util.ListUtils.isNotEmpty;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster.ClusterType;
import com.norrilor.serendipity.internal.dbscan.apache.DbscanClusterer;
import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.norrilor.serendipity.internal.dbscan.apache.Point.PointStatus;
import com.norrilor.serendipity.internal.lifecycle.cluster.QuadTreeCollector;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import app.analytics.util.TimeConstants;
import app.geo.ProjectionConstants;

import app.data.ClusterLoader;

/**
 * Runs one refresh as a Callable; the result is true only when clustering, visit counting and POI
 * tagging all complete.
 */
public final class ClusterRefreshTask implements Callable<Boolean> {
    /**
     * Reference time in milliseconds; the location window is measured back from it.
     */
    public final long time;
    public final Context context;
    /**
     * Supplies the location, cluster and POI storage together with the preferences that hold the
     * clustering limits.
     */
    public final ClusterLoader config;
    public ClusterRefreshTask(final Context context, final ClusterLoader config, final long time) {
        this.context = context;
        this.config = config;
        this.time = time;
    }
    @Override
    public Boolean call() {
        boolean result = false;
        QuadTreeCollector quadTreeCollector = new QuadTreeCollector(context, config);
        // Loads locations newer than time minus the day window (ninety days in milliseconds by
        // default), capped at the configured count (1500 by default).
        final ArrayList<ContainerLocation> locations = config.loadLocations(context, time - config.preferences.getLong("MAX_CLUSTER_LOCATIONS_DAYS_LABEL", TimeConstants.NINETY_DAYS_MILLIS), config.preferences.getInt("MAX_CLUSTER_LOCATION_COUNT_LABEL", 1500));
        if (isNotEmpty(locations)) {
            final HashSet<Point> points = new HashSet<>();
            for (final ContainerLocation location : locations) {
                // Projected y then x values that the clusterer measures distances on; gcsLoc keeps
                // the raw latitude and longitude alongside them.
                final double[] pointAxis = {location.getY_latitude(), location.getX_longitude()};
                final double[] gcsLoc = {location.getLatitude(), location.getLongitude()};
                // Every point starts labelled "noise" until a cluster claims it.
                final Point point = new Point(gcsLoc, location.getTime(), pointAxis, location.getLocationId(), "noise");
                points.add(point);
            }
            //first clustering
            System.gc();
            // The first pass uses the false mode flag and returns the clusters paired with the
            // points left out as noise.
            final Pair<List<Cluster>, Set<Point>> vanillaClusters = new DbscanClusterer(quadTreeCollector.clusterLoader, false).clusterPoints(points);
            List<Cluster> clusters = vanillaClusters.first;
            Set<Point> noise = vanillaClusters.second;
            //now we have vanilla pClusters, give name to these clusters
            if (isNotEmpty(clusters)) {
                // Labels follow the sorted order, so with three clusters the first sorted one
                // becomes v_0 and the last v_2; each point gets its cluster's label so visits can
                // be counted later.
                Collections.sort(clusters);
                for (int i = 0; i < clusters.size(); i++) {
                    Cluster curCluster = clusters.get(i);
                    String name = "v_" + Integer.toString(i);
                    curCluster.setLabel(name);
                    curCluster.setType(ClusterType.VANILLA);
                    Set<Point> pointList = curCluster.getPoints();
                    for (final Point curPoint : pointList) {
                        curPoint.setClusterLabel(name);
                    }
                }
            }
            // With no noise the vanilla clusters replace the stored ones and the task stops there,
            // so result stays false and no visit counts or tags are written.
            if (noise == null || noise.isEmpty()) {
                //no noise left, just save vanilla clusters
                quadTreeCollector.clusterLoader.clearClusters(quadTreeCollector.context);
                quadTreeCollector.clusterLoader.insertClusters(quadTreeCollector.context, clusters);
            } else {
                //second clustering
                Pair<List<Cluster>, Set<Point>> protoClusters;
                //reset point status for noise points
                for (Point p : noise) {
                    // Clears the status left by the first pass so the second pass handles these
                    // points as unvisited.
                    p.setStatus(PointStatus.UNKNOWN);
                }
                // The second pass, with the true mode flag, runs over the leftover noise points
                // only.
                protoClusters = new DbscanClusterer(quadTreeCollector.clusterLoader, true).clusterPoints(noise);
                List<Cluster> protoClusterList = protoClusters.first;
                Set<Point> remainingNoiseSet = protoClusters.second;
                //give proper names to proto clusters
                if (isNotEmpty(protoClusterList)) {
                    Collections.sort(protoClusterList);
                    for (int i = 0; i < protoClusterList.size(); i++) {
                        Cluster curCluster = protoClusterList.get(i);
                        // Proto labels use their own counter, so p_0 can exist next to v_0.
                        String name = "p_" + Integer.toString(i);
                        curCluster.setLabel(name);
                        curCluster.setType(ClusterType.PROTO);
                        Set<Point> pointList = curCluster.getPoints();
                        for (final Point curPoint : pointList) {
                            curPoint.setClusterLabel(name);
                        }
                    }
                    // Proto clusters are appended after the vanilla ones and are saved in the same
                    // batch.
                    clusters.addAll(protoClusterList);
                }
                //remaining noise
                if (!remainingNoiseSet.isEmpty()) {
                    // create new noise cluster with remaining noise
                    Cluster remainingNoiseCluster = new Cluster("noise", remainingNoiseSet,
                            ClusterType.NOISE);
                    // Points that neither pass claimed are gathered into one cluster of type NOISE
                    // and keep the "noise" label.
                    Set<Point> pointList = remainingNoiseCluster.getPoints();
                    for (final Point curPoint : pointList) {
                        curPoint.setClusterLabel("noise");
                    }
                    clusters.add(remainingNoiseCluster);
                }
                //now store the clusters
                quadTreeCollector.clusterLoader.insertLocations(quadTreeCollector.context, new ArrayList<>(remainingNoiseSet));
                quadTreeCollector.clusterLoader.clearClusters(quadTreeCollector.context);
                quadTreeCollector.clusterLoader.insertClusters(quadTreeCollector.context, clusters);
                //stage 1 clustering
                final ArrayList<Cluster> stage1Clusters = quadTreeCollector.clusterLoader.loadClustersByType(quadTreeCollector.context, ClusterType.VANILLA);
                if (isNotEmpty(stage1Clusters)) {
                    ArrayList<Point> vanilllaPoints = new ArrayList<>();
                    //now merge all the points again
                    for (Cluster cluster : stage1Clusters) {
                        vanilllaPoints.addAll(cluster.getPoints());
                    }
                    //now sort the points
                    Collections.sort(vanilllaPoints);
                    //count visits: a new visit starts whenever the label changes between consecutive points
                    HashMap<String, Integer> clusterVisitCountMap = new HashMap<>();
                    // After sorting, a visit begins at each point whose label differs from the one
                    // before it; "noise" points never count. Labels v_0, v_0, v_1, v_0 give v_0
                    // two visits and v_1 one.
                    for (int i = 0; i < vanilllaPoints.size(); i++) {
                        Point currentPoint = vanilllaPoints.get(i);
                        String label = currentPoint.getClusterLabel();
                        int curCount = 1;
                        //if this is the first point
                        if (i == 0) {
                            if (currentPoint.getClusterLabel().equals("noise")) {
                                continue;
                            }
                        } else {
                            // A point that follows a noise point still starts a new visit, because
                            // its label differs from "noise".
                            if (label.equals(vanilllaPoints.get(i - 1).getClusterLabel()) ||
                                    label.equals("noise")) {
                                continue;
                            } else {
                                if (clusterVisitCountMap.containsKey(label)) {
                                    curCount = clusterVisitCountMap.get(label) + 1;
                                }
                            }
                        }
                        clusterVisitCountMap.put(label, curCount);
                    }
                    //now update the visit counts
                    quadTreeCollector.clusterLoader.updateVisitCounts(quadTreeCollector.context, clusterVisitCountMap);
                    //now check for POIs in this cluster
                    final ArrayList<Cluster> vanillaClusterList = quadTreeCollector.clusterLoader.loadClustersByType(quadTreeCollector.context, ClusterType.VANILLA);
                    if (isNotEmpty(vanillaClusterList)) {
                        // Collects the quad-tree keys covering the vanilla clusters; these keys
                        // select which client POIs to load.
                        final ArrayList<String> quadPois = quadTreeCollector.collectQuadTrees(vanillaClusterList);
                        if (isNotEmpty(quadPois)) {
                            //get container-client poi list for quad trees
                            final ArrayList<ContainerClientPoi> containerClientPoiArrayList = quadTreeCollector.clusterLoader.loadClientPois(quadTreeCollector.context, quadPois);
                            if (isNotEmpty(containerClientPoiArrayList)) {
                                // Projects each POI like the points: y = invCosScaledRadius *
                                // sin(latitude) and x = cosScaledRadius * longitude, both in
                                // radians, then takes the Euclidean distance to the point's axis
                                // values.
                                double ONE_SIDE_EQUATOR = ProjectionConstants.invCosScaledRadius;
                                double cosScaledRadius = ProjectionConstants.cosScaledRadius;
                                // A POI within this radius of any core point tags the cluster; the
                                // default is 30.
                                int eps = quadTreeCollector.clusterLoader.preferences.getInt("CLUSTER_EPS_LABEL", 30);
                                for (Cluster cluster : vanillaClusterList) {
                                    Set<Point> pointList = cluster.getPoints();
                                    for (Point point : pointList) {
                                        // Only core points are compared, so border points cannot
                                        // pull a POI into a cluster.
                                        if (point.getStatus().equals(PointStatus.CORE_POINT)) {
                                            double truePlacesDist;
                                            for (ContainerClientPoi curPoi : containerClientPoiArrayList) {
                                                // POIs with latitude exactly 0 are skipped, and a
                                                // set id already in the tags is not tested again, so
                                                // each id is added at most once per cluster.
                                                if (curPoi.getLatitude() != 0 && !cluster.getTags().contains(curPoi.getSetId())) {
                                                    truePlacesDist = Math.pow(ONE_SIDE_EQUATOR * Math.sin(Math.toRadians(curPoi.getLatitude())) - point.getPointsAxis()[0], 2);
                                                    truePlacesDist = truePlacesDist + Math.pow(cosScaledRadius * Math.toRadians(curPoi.getLongitude()) - point.getPointsAxis()[1], 2);
                                                    truePlacesDist = Math.sqrt(truePlacesDist);
                                                    if (truePlacesDist <= eps) {
                                                        cluster.getTags().add(curPoi.getSetId());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Every vanilla cluster is sent with its tag list, including
                                // clusters that gained no tags.
                                ArrayList<Pair<String, List<String>>> tagsPair = new ArrayList<>();
                                for (Cluster stageCluster : vanillaClusterList) {
                                    tagsPair.add(new Pair<>(stageCluster.getLabel(), stageCluster.getTags()));
                                }
                                quadTreeCollector.clusterLoader.updateTags(quadTreeCollector.context, tagsPair);
                                // The only place that sets result to true.
                                result = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (SDK_INT >= Build.VERSION_CODES.Q) {
                final boolean bgLocation = ContextCompat.checkSelfPermission(context,
                        ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                final boolean fgLocation = ContextCompat.checkSelfPermission(context,
                        ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!bgLocation && !fgLocation)
                    ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION);
            } else {
                if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION);
            }
        }
        return result;
    }
}
