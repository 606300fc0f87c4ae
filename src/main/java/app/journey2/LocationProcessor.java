/*
 * Turns a batch of stored device locations into visited-cluster records, driving-state changes
 * and, when the batch reaches a new day, a lifecycle job. processLocations reads the locations
 * under a lock and compares each one with reference points kept in the ClusterLoader preferences.
 * When the device has moved more than 150 m, it checks the point being left against core points of
 * the loaded clusters. The matches go to saveVisitedClusters, which calls attachJourneyEvents to
 * pull journey events for each cluster, then builds and stores journeys. The closeFailed flag set
 * during that pass decides whether all local databases are deleted and the process exits.
 */
package app.journey2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.util.Pair;

import androidx.activity.SyncGate;
import androidx.appcompat.widget.LocationUpdatesStopper;

import cleanup.WorkCleaner;

import com.norrilor.serendipity.internal.application.model.ContainerState;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.service.NorrilorJobIntentService;
import com.norrilor.serendipity.internal.service.LifeCycleJobIntentService;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import vehicle.CarConnectionDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import android.database.SQLException;

import app.analytics.util.DateUtils;
import app.analytics.util.ListUtils;
import app.analytics.util.StringChecks;
import app.analytics.AdBreakCollector;
import app.analytics.AnalyticsCountsHelper;
import app.analytics.DatabaseLocks;
import analytics.LocationDatabase;
import app.analytics.VisitedClusterDatabase;
import analytics.JourneyEventDatabase;
import app.geo.ProjectionConstants;
import app.journey.JourneyBuilder;
import com.google.common.collect.Lists;
import app.sync.BackgroundSyncTask;
import geofence.DistanceCalculator;
import app.data.ClusterLoader;
import prefs.SecurePreferences;
import results.JourneyEventResult;

public final class LocationProcessor {

    public final Context context;
    public final ClusterLoader settings;
    /**
     * Set only when closing the journey event database throws a NullPointerException;
     * saveVisitedClusters reads it right after attachJourneyEvents returns, and no shown code
     * resets it.
     */
    public boolean closeFailed = false;
    /**
     * Used for both the 150 m movement check and the distance behind the speed estimate in
     * processLocations.
     */
    public final DistanceCalculator geo;

    /**
     * settings must be non-null, since its preferences are read here, and the same instance holds
     * every reference point this class reads and writes later.
     */
    public LocationProcessor(Context context, ClusterLoader settings) {
        this.context = context;
        this.settings = settings;

        this.geo = new DistanceCalculator();

        settings.preferences.getInt("threshold_error", 5);
        settings.preferences.getInt("threshold_speed", 70);
        settings.preferences.getInt("threshold_accuracy_min", 50);
        settings.preferences.getInt("threshold_accuracy_max", 5000);

        Double.parseDouble(settings.preferences.getString("threshold_speed_growth", String.valueOf(0.2744246066)));
        Double.parseDouble(settings.preferences.getString("threshold_curving_level", String.valueOf(0.48829)));
    }


    /**
     * Reads at most 100 events with a timestamp at or before start, oldest first. The query runs
     * only when database.database is already open, so the caller must set that handle first, as
     * attachJourneyEvents does; otherwise the result is empty. offset only feeds timestamp
     * formatting. An exception during the query or cursor walk is caught, and the events added
     * before it are kept.
     */
    public static JourneyEventResult loadJourneyEvents(JourneyEventDatabase database, long start, long offset) {

        long startTime = System.nanoTime();

        DateUtils.formatTimestampWithOffset(start, offset);

        ArrayList<JourneyEvent> events = Lists.newArrayList();

        try {
            if (database.database.isOpen()) {
                // start is bound as a string parameter; for example, start 5000 selects rows with
                // timestamp <= 5000, and the limit string caps the rows at 100.
                Cursor cursor = database.database.query(
                                "journey_event_table",
                                JourneyEventDatabase.columns,
                                "timestamp" + " <= ?",
                                new String[]{
                                        Long.toString(start)},
                                null,
                                null,
                                "timestamp ASC",
                                "100");

                // On an empty cursor, moveToFirst leaves isAfterLast true, so zero rows add
                // nothing.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Indices are fixed positions in JourneyEventDatabase.columns: 4 and 8 are
                    // read as longs, 2, 3, 5, 6 and 7 as strings, and columns 0 and 1 are not
                    // read.
                    events.add(new JourneyEvent(
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(6),
                            cursor.getString(5),
                            cursor.getString(7),
                            cursor.getLong(4),
                            cursor.getLong(8)
                    ));

                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (Exception e) {
        }

        for (JourneyEvent event : events) {
            event.toString();

            if (event.getSubtype().matches("public")) {
                event.getType().matches("geospatial");
            }
        }

        System.nanoTime();

        return new JourneyEventResult(events);
    }


    /**
     * For each cluster, attaches the events up to its start time, then deletes the events up to
     * its end time. A later cluster in the list therefore never receives events an earlier one
     * consumed, so the input order decides which events each cluster gets. A cluster enters the
     * returned list only after its events are attached. If any step throws, the loop stops and
     * only the clusters handled so far are returned.
     */
    public final ArrayList<VisitedCluster> attachJourneyEvents(ArrayList<VisitedCluster> clusters) {
        ArrayList<VisitedCluster> clustersWithEvents = new ArrayList<>();

        clusters.isEmpty();

        JourneyEventDatabase database = new JourneyEventDatabase(context);

        try {
            // This assignment sets the handle that loadJourneyEvents checks with isOpen; without
            // it no events would be read.
            database.database = database.getWritableDatabase(database.password);

            for (VisitedCluster cluster : clusters) {
                long startTime = System.nanoTime();
                JourneyEventResult result = loadJourneyEvents(database, cluster.getStartTime(), cluster.getOffset());

                cluster.toString();

                cluster.setJourneyEvents((List<JourneyEvent>) result.events);
                clustersWithEvents.add(cluster);

                // Deletion runs after the result was stored on the cluster, so this cluster keeps
                // its events even though the rows are removed.
                database.deleteEventsUntil(cluster.getEndTime());

                System.nanoTime();
            }

        } catch (Exception e) {
        } finally {
            // Close failures are swallowed, except a NullPointerException, which sets closeFailed
            // for saveVisitedClusters to act on.
            try {
                database.close();
            } catch (SQLException | IllegalStateException e) {
            } catch (NullPointerException e) {
                closeFailed = true;
            } catch (Exception e) {
            }
        }

        System.nanoTime();

        return clustersWithEvents;
    }


    /**
     * Processes all device locations in the database.
     */
    @SuppressLint("CheckResult")
    public final void processLocations() {
        // Each location is compared with two stored points: the last point from getLastLatLng, and
        // the previous location kept under LOCATION_PREVIOUS_LAT and LOCATION_PREVIOUS_LNG.
        final ArrayList<ContainerLocation> locations;

        // The list is read under the LOCATIONS lock, and the rest of the method runs without
        // holding it.
        synchronized (DatabaseLocks.LOCATIONS) {
            locations = new LocationDatabase(context).getLocations();
        }

        // A batch without locations returns here, so no count, cluster load or sync check happens.
        if (!ListUtils.isNotEmpty(locations)) {
            return;
        }

         locations.size();
        long startTime = System.nanoTime();

        synchronized (DatabaseLocks.ANALYTICS_COUNTS) {
            // Adds the full batch size to today's count_location counter, keyed by day of year,
            // before any location is filtered out.
            new AnalyticsCountsHelper(context).addCount(DateUtils.getDayOfYear(System.currentTimeMillis()),
                                                        locations.size(),
                                                        "count_location");
        }

        // Clusters are loaded once per batch and reused for every location's match in
        // getVisitedAreaEvent.
        ArrayList<Cluster> pois = ClusterLoader.loadClusters(context, Cluster.ClusterType.VANILLA);
        ArrayList<VisitedCluster> visitedClusters = new ArrayList<>();

        ArrayList<ContainerState> containerStates = new ArrayList<>();

        System.gc();

        for (ContainerLocation location : locations) {
            long loopTime = System.nanoTime();

            location.toString();
            DateUtils.formatTimestampWithOffset(location.getTime(), location.getOffset());

            LatLng current_location = settings.getLastLatLng();

            LatLng next_location = new LatLng(location.getLatitude(), location.getLongitude());

            String lat_previous = settings.preferences.getString("LOCATION_PREVIOUS_LAT", null);
            String lng_previous = settings.preferences.getString("LOCATION_PREVIOUS_LNG", null);
            // Both stored strings must have text to build the previous point; if either is
            // missing, previousLatLng is null.
            LatLng previousLatLng = StringChecks.hasText(lat_previous) && StringChecks.hasText(lng_previous) ? new LatLng(Double.parseDouble(lat_previous), Double.parseDouble(lng_previous)) : null;

            // When either reference is absent, the location seeds every stored point and produces
            // no driving or visit output. Because the timestamp check comes after this branch,
            // that holds even for a zero or negative timestamp.
            boolean initialise = current_location == null || previousLatLng == null;
            if (initialise) {
                // No reference point yet: store this location and move on.
                settings.updateLocation(next_location, location.getTime());
                settings.updateLastPoint(next_location, location.getTime());
                settings.updateLastLocation(next_location);

                continue;
            }

            // Skip locations without a valid timestamp.
            if (location.getTime() <= 0) {
                continue;
            }

            // Skip locations older than the last enter timestamp.
            long last_timestamp = settings.preferences.getLong("LOCATION_ENTER_TIMESTAMP", 0);

            // Locations older than LOCATION_ENTER_TIMESTAMP are dropped without updating any
            // stored point; with no stored value, the default 0 lets every positive timestamp
            // through.
            if (location.getTime() < last_timestamp) {
                DateUtils.formatTimestampWithOffset(location.getTime(), location.getOffset());
                DateUtils.formatTimestampWithOffset(last_timestamp, location.getOffset());

                continue;
            }

            // Measured from the point last stored by updateLastPoint, not from the previous
            // location, so small steps that each stay under 150 m can add up before has_moved
            // becomes true.
            boolean has_moved = geo.distanceMeters(current_location, next_location) > 150.0;

            double distance = geo.distanceMeters(previousLatLng, next_location);
            // Speed uses whole seconds. For example, an interval of 90500 ms gives time 90, so
            // 1500 m over it is about 16.7 m/s. An interval under 1000 ms gives time 0 and speed
            // 0.
            long interval = location.getTime() - settings.preferences.getLong("LOCATION_PREVIOUS_TIMESTAMP", 0);

            long time = TimeUnit.SECONDS.convert(interval, TimeUnit.MILLISECONDS);
            if (time > 0) {
                time = TimeUnit.SECONDS.convert(interval, TimeUnit.MILLISECONDS);
            }

            double speed = time > 0 ? distance / time : 0.0d;

            location.getHorizontalAccuracyMeters();

            settings.preferences.getBoolean("GHOST_JOURNEY_PROTECTION", false);

            boolean is_possibly_driving = false;

            // Estimate whether the user is driving from speed and distance.
            if (settings.preferences.getBoolean("REAL_TIME", true)) {

                // Gaps longer than 12 hours never count as driving.
                long MAXIMUM_OUTPUT_SPAN_MS = TimeUnit.HOURS.toMillis(12);
                // For example, 200 m over 100 s is 2 m/s, above 1.38889 m/s (5 km/h), so it counts
                // as driving. 100 m over 100 s does not count unless the distance exceeds 1500 m.
                if (interval > MAXIMUM_OUTPUT_SPAN_MS) {
                    is_possibly_driving = false;
                } else {
                    if (speed > 1.38889 || distance > 1500D) {
                        is_possibly_driving = true;
                    }
                }

                SecurePreferences store = settings.preferences;
                SharedPreferences.Editor editor = store.edit();
                editor.putString(SecurePreferences.encodeKey("USER_DRIVING"), SecurePreferences.encodeValue(store, Boolean.toString(is_possibly_driving)));
                editor.apply();

                // driving is taken from the value read back under USER_DRIVING after the write,
                // not directly from the local estimate.
                is_possibly_driving = settings.preferences.getBoolean("USER_DRIVING", false);

                final boolean should_re_update_driving = is_possibly_driving;

                // The car connection is checked for every location in real-time mode, whatever the
                // speed.
                boolean connected = CarConnectionDetector.isConnected(context);

                 boolean driving = should_re_update_driving;

                 boolean driving_connection = connected;

                 boolean update_one_off = settings.preferences.getBoolean("STATE_DRIVING_FIRST", true);

                // On the first pass, both states are recorded unconditionally and
                // STATE_DRIVING_FIRST is stored as false. Later passes record a state only when it
                // differs from the value read under driving_algo or driving_connection.
                if (update_one_off) {
                    // Only update this one on first read.
                    SecurePreferences firstStore = settings.preferences;
                    SharedPreferences.Editor firstEditor = firstStore.edit();
                    firstEditor.putString(SecurePreferences.encodeKey("STATE_DRIVING_FIRST"), SecurePreferences.encodeValue(firstStore, Boolean.toString(false)));
                    firstEditor.apply();

                     settings.setDriving(driving);

                    ContainerState tracked_driving_containerState = new ContainerState(UUID.randomUUID().toString(), "Driving", driving, "driving_algo", System.currentTimeMillis(), location.getOffset());

                    containerStates.add(tracked_driving_containerState);

                     settings.setConnected(driving_connection);

                    ContainerState tracked_connection_containerState = new ContainerState(UUID.randomUUID().toString(), "Driving", driving_connection, "driving_connection", System.currentTimeMillis(), location.getOffset());

                    containerStates.add(tracked_connection_containerState);

                } else {

                    Boolean tracked_driving = settings.preferences.getBoolean("driving_algo", false);
                    // For example, a stored false and a current true record one Driving state with
                    // source driving_algo, while true and true record nothing.
                    if (driving != tracked_driving) {
                        settings.setDriving(driving);
                        ContainerState driving_containerState = new ContainerState(UUID.randomUUID().toString(), "Driving", driving, "driving_algo", System.currentTimeMillis(), location.getOffset());
                        containerStates.add(driving_containerState);

                    }

                    driving_connection = connected;
                    Boolean tracked_connection = settings.preferences.getBoolean("driving_connection", false);
                    if (driving_connection != tracked_connection) {

                        settings.setConnected(driving_connection);

                        ContainerState connection_containerState = new ContainerState(UUID.randomUUID().toString(), "Driving", driving_connection, "driving_connection", System.currentTimeMillis(), location.getOffset());
                        containerStates.add(connection_containerState);
                    }
                }

                // containerStates persists across the loop, so it is cleared after each insert to
                // keep states from earlier locations from being inserted again.
                if (ListUtils.isNotEmpty(containerStates)) {
                    // The insert runs under the AD_BREAKS lock once for each location that
                    // produced a change, not once per batch.
                    synchronized (DatabaseLocks.AD_BREAKS) {
                        new AdBreakCollector(context).insertStates(containerStates);
                    }
                    containerStates.clear();
                }
            }

            // Update last location and timestamp.
            settings.updateLocation(next_location, location.getTime());

            if (has_moved) {
                // visit_time counts from LOCATION_ENTER_TIMESTAMP, and the cluster match uses
                // current_location, the point being left, not the new one.
                long visit_time = location.getTime() - last_timestamp;
                TimeUnit.SECONDS.convert(visit_time, TimeUnit.MILLISECONDS);

                Pair<Boolean, VisitedCluster> visitedCluster;

                // With no clusters there is nothing to match, so the pair is (false, null) and no
                // cluster is added.
                if (ListUtils.isNotEmpty(pois)) {
                    visitedCluster = getVisitedAreaEvent(pois, current_location, visit_time, last_timestamp, location.getTime(), location.getOffset());
                } else {
                    Pair<Boolean,VisitedCluster> noEvent = new Pair<>(false, null);
                    visitedCluster = noEvent;
                }

                if (visitedCluster.first) {
                    visitedCluster.second.toString();

                    visitedClusters.add(visitedCluster.second);
                }

                next_location.toString();

                // The last point advances only on moves over 150 m, so smaller drifts keep being
                // compared with the same anchor.
                this.settings.updateLastPoint(next_location, location.getTime());
            } else {
                next_location.toString();
            }

            System.nanoTime();
        }

        // Save any available visited clusters.
        saveVisitedClusters(visitedClusters);

        // The sync decision uses the last location in list order, including locations that were
        // skipped above.
        long last_timestamp = locations.get(locations.size() - 1).getTime();

        settings.getLastTimestamp();
        DateUtils.formatIsoDate(last_timestamp);
        DateUtils.formatIsoDate(settings.getLastTimestamp());

        // Start a sync when the newest location falls on a different day than the last stored timestamp.
        boolean shouldSync = last_timestamp > 0 &&
                             DateUtils.isDifferentDay(last_timestamp, settings.getLastTimestamp()) && !BackgroundSyncTask.isRunning.get();

        Objects.toString(shouldSync);

        if (shouldSync) {
            // Setting isRunning first keeps another batch from starting a second sync, since
            // shouldSync requires the flag to be false.
            BackgroundSyncTask.isRunning.set(true);

            long timestamp = last_timestamp;

            // The job receives the newest timestamp under lifecycle_manager_timestamp and a
            // nanoTime value under debug_timestamp; 7673 is the same job id for both the check and
            // the enqueue.
            Intent intent = new Intent().putExtra("lifecycle_manager_timestamp", timestamp);
            if (NorrilorJobIntentService.canEnqueue(context, 7673)) {
                NorrilorJobIntentService.enqueueWork(
                        context,
                        LifeCycleJobIntentService.class,
                        7673,
                        intent.putExtra("debug_timestamp", System.nanoTime())
                );
            }
        }
    }


    /**
     * Returns the visited cluster whose core point lies within the configured radius of the given point.
     */
    private Pair<Boolean, VisitedCluster> getVisitedAreaEvent(ArrayList<Cluster> pois, LatLng point, long visit_time,
                                                              long start_time, long end_time, long offset) {
        // Only core points are tested. The latitude is projected as its sine scaled by
        // invCosScaledRadius and the longitude as radians scaled by cosScaledRadius, then compared
        // with getPointsAxis. A Euclidean distance at or below eps (default 30, in the axes'
        // units) is a match.
        int eps = settings.preferences.getInt("CLUSTER_EPS_LABEL", 30);

        for (Cluster cluster : pois) {
            for (Point core_point : cluster.getPoints()) {
                if (!core_point.getStatus().equals(Point.PointStatus.CORE_POINT)) {
                    continue;
                }

                double latitude_delta = Math.pow(Math.sin(Math.toRadians(point.getLatitude())) * ProjectionConstants.invCosScaledRadius
                        - core_point.getPointsAxis()[0], 2.0);
                double longitude_delta = Math.pow(Math.toRadians(point.getLongitude()) * ProjectionConstants.cosScaledRadius
                        - core_point.getPointsAxis()[1], 2.0);

                // The first matching core point, in cluster order and then point order, wins, and
                // no later cluster is checked.
                if (Math.sqrt(longitude_delta + latitude_delta) <= eps) {
                    cluster.getLabel();
                    core_point.getLatitude();
                    core_point.getLongitude();

                    VisitedCluster visited = new VisitedCluster(UUID.randomUUID().toString(), cluster.getLabel(),
                            point.getLatitude(), point.getLongitude(), start_time, end_time, visit_time, offset);
                    visited.setClusterTags(cluster.getTags());
                    // Stays over one hour, 3600000 ms, are VISITED; for example, 45 minutes,
                    // 2700000 ms, gives TRANSITED.
                    visited.setVisitedClusterType(visit_time > 3600000L
                            ? VisitedCluster.VisitedClusterType.VISITED
                            : VisitedCluster.VisitedClusterType.TRANSITED);

                    return new Pair<>(Boolean.TRUE, visited);
                }
            }
        }

        // Reached when no core point of any cluster lies within eps, including when the clusters
        // have no core points.
        return new Pair<>(Boolean.FALSE, null);
    }


    /**
     * Attaches events under the JOURNEY_EVENTS lock, then either wipes local storage or builds and
     * stores journeys.
     */
    public final void saveVisitedClusters(ArrayList<VisitedCluster> visitedClusters) {
        ArrayList<VisitedCluster> clustersWithEvents;

        synchronized (DatabaseLocks.JOURNEY_EVENTS) {
            clustersWithEvents = attachJourneyEvents(visitedClusters);
        }

        // The trigger is a NullPointerException while closing the event database, on Android 12
        // (API 31) or later. System.exit ends the process, so nothing after this block runs in
        // that case.
        if (closeFailed && Build.VERSION.SDK_INT >= 31) {
            // Remove all local databases and exit.
            context.deleteDatabase("poi_history.db");
            context.deleteDatabase("device_event.db");
            context.deleteDatabase("pois.db");
            context.deleteDatabase("location_debug.db");
            context.deleteDatabase("analytics_serialised.db");
            context.deleteDatabase("analytics_counts.db");
            context.deleteDatabase("consumption_cvc.db");
            context.deleteDatabase("api_error.db");
            context.deleteDatabase("event_generic.db");
            context.deleteDatabase("geofence_history.db");
            context.deleteDatabase("geofence_temp.db");
            context.deleteDatabase("journey_cvc.db");
            context.deleteDatabase("journey_event.db");
            context.deleteDatabase("journey_input.db");
            context.deleteDatabase("location_cvc.db");
            context.deleteDatabase("norrilor_action.db");
            context.deleteDatabase("norrilor_profile.db");
            context.deleteDatabase("cluster_cvc.db");
            context.deleteDatabase("cv_classification.db");
            context.deleteDatabase("client_pois.db");
            context.deleteDatabase("haunt_cvc.db");
            context.deleteDatabase("visited_cluster_cvc.db");
            context.deleteDatabase("norrilor_session.db");
            context.deleteDatabase("norrilor_state.db");

            WorkCleaner.clear(context);
            LocationUpdatesStopper.stop(context);

            System.exit(0);
        }

        if (ListUtils.isNotEmpty(clustersWithEvents)) {
             clustersWithEvents.size();

            JourneyBuilder builder = new JourneyBuilder(context, settings);

            ArrayList builds;

            // The locks nest in a fixed order, JOURNEY_BUILDS then JOURNEY_CLUSTERS; other code
            // taking both must use the same order to avoid deadlock.
            synchronized (DatabaseLocks.JOURNEY_BUILDS) {
                synchronized (DatabaseLocks.JOURNEY_CLUSTERS) {
                    builds = builder.buildJourneys(clustersWithEvents);
                }
            }

            builds.size();

            synchronized (DatabaseLocks.VISITED_CLUSTERS) {
                // Clusters are stored even when no journey was built from them.
                new VisitedClusterDatabase(context).insertClusters(clustersWithEvents);
            }

            // Journeys are persisted and the gated sync is requested only when at least one
            // journey was built.
            if (ListUtils.isNotEmpty(builds)) {
                ClusterLoader.persistJourneys(context, builds);

                SyncGate.syncIfAllowed(context, settings);
            }
        }
    }
}
