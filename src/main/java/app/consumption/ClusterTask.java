package app.consumption;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.analytics.CastDatabase;
import app.analytics.ClusterDatabase;
import app.analytics.DatabaseLocks;
import app.analytics.ListDbHelper;
import app.analytics.util.ListUtils;
import app.analytics.util.TimeConstants;
import app.data.ClusterLoader;
import app.geo.ProjectionConstants;
import com.google.common.collect.Lists;
import app.poi.PoiFetchResult;
import app.upload.UploadCallback;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.norrilor.serendipity.internal.lifecycle.cluster.QuadTreeCollector;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;
import com.google.android.gms.internal.ads.PoiFetcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * type records which constructor ran: 0 for the list save, 3 for POI clustering. The fields hold different types for each, so call only the methods that
 * match that type.
 */
public final class ClusterTask implements UploadCallback {
    public final Object source;
    public Object value;
    public final int type;

    public ClusterTask(ConsumptionCollector owner, ArrayList payload) {
        this.type = 0;
        this.source = owner;
        this.value = payload;
    }

    @Override
    public final void onSuccess() {
        ConsumptionCollector collector = (ConsumptionCollector) source;
        ClusterLoader loader = collector.clusterLoader;
        Context context = collector.appContext;
        List datapoints = (List) value;

        // Null check on the loader. The lock is static, so every ListDbHelper writer shares it.
        loader.getClass();
        synchronized (DatabaseLocks.listLock) {
            new ListDbHelper(context).save(datapoints, true);
        }
    }

    @Override
    public final void run() {
        ConsumptionCollector collector = (ConsumptionCollector) source;
        ClusterLoader loader = collector.clusterLoader;
        Context context = collector.appContext;
        List r = (List) value;

        loader.getClass();
        synchronized (DatabaseLocks.listLock) {
            new ListDbHelper(context).save(r, false);
        }
    }

    /**
     * value holds the Context and source holds the ClusterLoader. clusterPois casts them this way
     * round.
     */
    public ClusterTask(Context source2, ClusterLoader clusterLoader) {
        this.type = 3;
        this.value = source2;
        this.source = clusterLoader;
    }

    /**
     * Each pair becomes one task. An empty payload gives a pool size of 0, and newFixedThreadPool
     * then throws IllegalArgumentException.
     */
    public final void clusterPois(ArrayList payload) {
        ArrayList tasks = Lists.newArrayList();
        for (Pair pair : (ArrayList<Pair>) payload) {
            String first = (String) pair.first;
            TextUtils.join(",", (Iterable) pair.second);
            tasks.add(new PoiFetcher(pair, 1, this));
        }
        ArrayList results = new ArrayList<>();
        ExecutorService executor = Executors.newFixedThreadPool(tasks.size());
        try {
            // invokeAll cancels any task still running after 45 seconds. Calling get on a
            // cancelled future throws CancellationException, which ends the loop, so results from
            // later futures are dropped. The same happens on the first ExecutionException.
            for (Iterator iterator = executor.invokeAll(tasks, 45L, TimeUnit.SECONDS).iterator(); iterator.hasNext();) {
                Future future = (Future) iterator.next();
                results.add(future.get());
            }
        } catch (ExecutionException e5) {
            e5.printStackTrace();
        } catch (CancellationException e6) {
            e6.printStackTrace();
        } catch (InterruptedException e7) {
            e7.printStackTrace();
        } finally {
            // Runs whether or not collection failed, so the pool threads never outlive the call.
            executor.shutdown();
        }
        int t = TimeConstants.LOG_LEVEL;
        System.nanoTime();
        results.size();
        if (ListUtils.isNotEmpty(results)) {
            ArrayList pois = new ArrayList<>();
            ArrayList tags = new ArrayList<>();
            for (PoiFetchResult poiTask : (ArrayList<PoiFetchResult>) results) {
                // A result adds its tag only if it returned POIs, so tags lists just the queries
                // that found something.
                if (ListUtils.isNotEmpty(poiTask.pois)) {
                    pois.addAll(poiTask.pois);
                    tags.add(poiTask.tag);
                }
            }
            pois.size();
            if (ListUtils.isNotEmpty(pois)) {
                ClusterLoader clusterLoader = (ClusterLoader) source;
                Context context = (Context) value;
                clusterLoader.getClass();
                synchronized (DatabaseLocks.poiLock) {
                    new CastDatabase(context).insertPois(pois);
                }
            }
            if (ListUtils.isNotEmpty(tags)) {
                Context context = (Context) value;
                ClusterLoader clusterLoader = (ClusterLoader) source;
                QuadTreeCollector treeCollector = new QuadTreeCollector(context, clusterLoader);
                tags.size();
                Cluster.ClusterType type = Cluster.ClusterType.VANILLA;
                clusterLoader.getClass();
                // Only VANILLA clusters are relabelled. With no stored clusters or no quad trees,
                // the inserted POIs are kept but no tags are updated.
                ArrayList clusters = ClusterLoader.loadClusters(context, type);
                clusters.size();
                if (ListUtils.isNotEmpty(clusters)) {
                    ArrayList trees = treeCollector.collectQuadTrees(clusters);
                    if (ListUtils.isNotEmpty(trees)) {
                        trees.size();
                        double d = ProjectionConstants.cosScaledRadius;
                        // The threshold defaults to 30 when the preference is unset. It is
                        // compared against distances in the same projected units as getPointsAxis.
                        int epsLabel = clusterLoader.preferences.getInt("CLUSTER_EPS_LABEL", 30);
                        for (String tag : (ArrayList<String>) tags) {
                            ClusterLoader clusterLoader2 = treeCollector.clusterLoader;
                            Context context2 = treeCollector.context;
                            clusterLoader2.getClass();
                            ArrayList dbPois;
                            synchronized (DatabaseLocks.poiLock) {
                                dbPois = new CastDatabase(context2).getPoisForTag(tag, trees);
                            }
                            dbPois.size();
                            // A tag with no stored POIs inside the trees is skipped entirely. Its
                            // existing cluster tags are not removed in that case.
                            if (!ListUtils.isNotEmpty(dbPois)) {
                                continue;
                            }
                            nextCluster: for (Cluster cluster : (ArrayList<Cluster>) clusters) {
                                // The tag is removed first and added back only if some core point
                                // is within epsLabel of a POI. A cluster that no longer has a
                                // matching POI therefore loses the tag.
                                cluster.getTags().remove(tag);
                                for (Point next : cluster.getPoints()) {
                                    if (!next.getStatus().equals(Point.PointStatus.CORE_POINT)) {
                                        continue;
                                    }
                                    for (ContainerClientPoi poi : (ArrayList<ContainerClientPoi>) dbPois) {
                                        // POIs with latitude exactly 0.0 are treated as having no
                                        // position and are ignored.
                                        if (poi.getLatitude() == 0.0) {
                                            continue;
                                        }
                                        // Project the POI onto the point's axes and tag the cluster when it lies within the epsilon
                                        double lat = poi.getLatitude();
                                        double radius2 = ProjectionConstants.invCosScaledRadius;
                                        double d2 = Math.pow(Math.sin(Math.toRadians(lat)) * radius2
                                                - next.getPointsAxis()[0], 2.0);
                                        double degreeAxis = poi.getLongitude();
                                        double radius = ProjectionConstants.cosScaledRadius;
                                        if (Math.sqrt(Math.pow(Math.toRadians(degreeAxis) * radius - next.getPointsAxis()[1],
                                                2.0) + d2) <= epsLabel) {
                                            poi.getSetId();
                                            cluster.getTags().add(tag);
                                            // One match is enough. The search moves to the next
                                            // cluster, so each tag is added at most once per
                                            // cluster.
                                            continue nextCluster;
                                        }
                                    }
                                }
                            }
                        }
                        // Every cluster is written back, including those whose tags did not
                        // change.
                        ArrayList nameAndTags = new ArrayList<>();
                        for (Cluster c : (ArrayList<Cluster>) clusters) {
                            String label = c.getLabel();
                            List clusterTags = c.getTags();
                            nameAndTags.add(new Pair(label, clusterTags));
                        }
                        ClusterLoader clusterLoader3 = treeCollector.clusterLoader;
                        Context context3 = treeCollector.context;
                        clusterLoader3.getClass();
                        synchronized (DatabaseLocks.clusterLock) {
                            new ClusterDatabase(context3).updateTags(nameAndTags);
                        }
                    }
                }
            }
        }
    }
}
