/*
 * Turns stored visited clusters plus a caller-supplied transit list into Journey objects, each
 * running from the end of one VISITED cluster to the start of the next. buildJourneys loads the
 * clusters under the cluster lock, opens the event and battery databases once, and walks the list
 * in order, passing each consecutive pair of clusters to buildJourneyLeg. Each leg records battery
 * levels, labels and tags at both ends, plus one segment whose connectivity comes from
 * resolveConnectivity. The databases must be opened before any leg is built, because
 * resolveConnectivity reads the event helper's database field, and both helpers are closed when
 * the walk ends.
 */
package app.journey;

import android.content.Context;
import android.database.Cursor;

import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.journey.JourneyLeg;
import com.norrilor.serendipity.internal.journey.JourneySegment;
import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import java.util.ArrayList;
import java.util.List;

import app.analytics.util.DateUtils;
import app.analytics.util.ListUtils;
import app.analytics.util.TimeConstants;

import app.analytics.BatteryHelper;
import app.analytics.DatabaseLocks;
import app.analytics.GenericEventDbHelper;
import app.analytics.VisitedClusterDatabase;

import app.data.ClusterLoader;

public final class JourneyBuilder {

    /**
     * Used only to open the cluster, event and battery databases.
     */
    public final Context context;
    public final ClusterLoader clusterSource;

    public JourneyBuilder(Context context, ClusterLoader clusterSource) {
        this.context = context;
        this.clusterSource = clusterSource;
    }

    /**
     * Clusters before the first VISITED one are skipped. Legs after the last VISITED cluster
     * belong to a journey that is never closed, so they are not returned. Example: V1, T1, T2, V2
     * gives one journey from V1's end to V2's start with legs V1→T1, T1→T2 and T2→V2. V1, V2 gives
     * a one-leg journey.
     */
    public final ArrayList<Journey> buildJourneys(ArrayList<VisitedCluster> eventsTransit) {
        ArrayList<VisitedCluster> clusters;
        // Only the read of stored clusters holds CLUSTER_LOCK.
        synchronized (DatabaseLocks.CLUSTER_LOCK) {
            clusters = new VisitedClusterDatabase(context).getVisitedClusters();
        }
        clusters.size();
        // No sorting is done, so transit entries are walked after every stored cluster, in list
        // order.
        clusters.addAll(eventsTransit);
        ArrayList<Journey> journeyEvents = new ArrayList<>();

        VisitedCluster lastCluster = null;
        Journey currentJourney = null;

        GenericEventDbHelper genericEventDbHelper = new GenericEventDbHelper(context);
        BatteryHelper batteryHelper = new BatteryHelper(context);

        try {
            int threshold = TimeConstants.SMALL_THRESHOLD;
            // Both databases are opened once here and reused for every leg. resolveConnectivity
            // runs its queries only if this field holds an open database.
            genericEventDbHelper.database = genericEventDbHelper.getReadableDatabase(genericEventDbHelper.password);
            batteryHelper.database = batteryHelper.getReadableDatabase(batteryHelper.password);

            for (int i = 0; i<clusters.size(); i++) {
                VisitedCluster nextCluster = clusters.get(i);

                nextCluster.toString();

                // While lastCluster is null, non-VISITED clusters are dropped without starting a
                // journey.
                if (lastCluster == null) {
                    if (!VisitedCluster.VisitedClusterType.VISITED.equals(nextCluster.getVisitedClusterType())) {
                        continue;
                    }
                } else if (VisitedCluster.VisitedClusterType.VISITED.equals(nextCluster.getVisitedClusterType())) {
                    // The journey is created lazily, starting at the previous cluster's end, so
                    // two consecutive VISITED clusters still yield a one-leg journey.
                    if (currentJourney == null) {
                        currentJourney = new Journey();
                        currentJourney.setStartTime(DateUtils.formatIsoDate(lastCluster.getEndTime()));
                        currentJourney.setJourneyType("unknown");
                    }

                    currentJourney.setEndTime(DateUtils.formatIsoDate(nextCluster.getStartTime()));

                    currentJourney.getLegs().add(buildJourneyLeg(genericEventDbHelper, batteryHelper, nextCluster, lastCluster));

                    // A VISITED cluster closes the journey: it is emitted and reset, so the next
                    // leg starts a new journey from this cluster.
                    journeyEvents.add(currentJourney);
                    currentJourney = null;
                } else {

                    // A non-VISITED cluster adds a leg but keeps the journey open until a VISITED
                    // cluster closes it.
                    if (currentJourney == null) {
                        currentJourney = new Journey();
                        currentJourney.setStartTime(DateUtils.formatIsoDate(lastCluster.getEndTime()));
                        currentJourney.setJourneyType("unknown");
                    }

                    currentJourney.getLegs().add(buildJourneyLeg(genericEventDbHelper, batteryHelper, nextCluster, lastCluster));
                }

                lastCluster = nextCluster;
            }
        } catch (Exception e) {
            // Any exception ends the walk early, and journeys already added are still returned.
            int threshold = TimeConstants.SMALL_THRESHOLD;
        } finally {
            // Runs even after a failure. A close error is swallowed, so the collected list is
            // still returned.
            try {
                genericEventDbHelper.close();
                batteryHelper.close();
            } catch (Exception e) {
                int threshold = TimeConstants.SMALL_THRESHOLD;
            }
        }
        return journeyEvents;
    }

    /**
     * The leg spans lastCluster's end to nextCluster's start and reads the battery level at each
     * boundary. It always holds exactly one segment covering the whole gap, with activity
     * "unknown" and connectivity resolved over the same interval.
     */
    public static JourneyLeg buildJourneyLeg(GenericEventDbHelper genericEventDbHelper,
                                             BatteryHelper batteryHelper,
                                             VisitedCluster nextCluster,
                                             VisitedCluster lastCluster) {
        JourneyLeg journeyLeg = new JourneyLeg();

        journeyLeg.setStartTime(DateUtils.formatIsoDate(lastCluster.getEndTime()));
        journeyLeg.setBatteryStart(batteryHelper.getBatteryLevel(lastCluster.getEndTime()));

        journeyLeg.setEndTime(DateUtils.formatIsoDate(nextCluster.getStartTime()));
        journeyLeg.setBatteryEnd(batteryHelper.getBatteryLevel(nextCluster.getStartTime()));

        journeyLeg.setClusterLabelDestination(nextCluster.getClusterLabel());
        journeyLeg.setClusterLabelSource(lastCluster.getClusterLabel());

        journeyLeg.setClusterTagsDestination(nextCluster.getClusterTags());
        journeyLeg.setClusterTagsSource(lastCluster.getClusterTags());

        List<JourneyEvent> journeyEvents = nextCluster.getJourneyEvents();

        long startDate = lastCluster.getEndTime();
        long endDate =  nextCluster.getStartTime();

        ArrayList<JourneySegment> segments = new ArrayList<>();

        JourneySegment segment;

        if (!ListUtils.isEmpty(journeyEvents)) {
            segment = new JourneySegment();
        } else {
            segment = new JourneySegment();
        }

        segment.setStartTime(DateUtils.formatIsoDate(startDate));
        segment.setEndTime(DateUtils.formatIsoDate(endDate));
        segment.setActivity("unknown");
        segment.setConnectivity(resolveConnectivity(genericEventDbHelper,
                startDate, endDate));

        segments.add(segment);

        journeyLeg.setSegments(segments);
        return journeyLeg;
    }

    /**
     * Returns "wifi", "cellular" or "unknown" from one non-gps connectivity event: the earliest
     * one inside startDate..endDate, else the latest one before startDate. A closed database or a
     * query that throws before a row is read leaves no event for that query.
     */
    public static String resolveConnectivity(GenericEventDbHelper genericEventDbHelper, long startDate, long endDate) {
        int threshold = TimeConstants.SMALL_THRESHOLD;
        ConnectivityEvent connectivityEvent = null;

        long startNanos = System.nanoTime();
        try {
            if (genericEventDbHelper.database.isOpen()) {

                // BETWEEN includes both ends, so an event stamped exactly at startDate or endDate
                // counts.
                String where = "type LIKE ? AND subtype NOT LIKE ? AND timestamp BETWEEN ? AND ?";
                String type = "connectivity";
                String subtype = "gps";
                String[] whereArgs = new String[]{
                        type,
                        subtype,
                        Long.toString(startDate),
                        Long.toString(endDate)
                };

                // Ascending order with limit 1 picks the earliest matching event in the interval.
                Cursor cursor = genericEventDbHelper.database.query("event_generic_table", GenericEventDbHelper.columns, where,
                        whereArgs, null, null, "timestamp ASC", "1");

                if (cursor.moveToFirst()) {
                    // These indexes are positions in GenericEventDbHelper.columns, so reordering
                    // that array changes which values fill the event.
                    connectivityEvent = new ConnectivityEvent(
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(5),
                            cursor.getString(17),
                            cursor.getLong(4),
                            cursor.getLong(14)
                    );
                }
                cursor.close();
            }
        } catch (Exception e) {
            threshold = TimeConstants.SMALL_THRESHOLD;
        }

        if ( connectivityEvent == null ) {
            // No event inside the interval: fall back to the latest one before it started.
            startNanos = System.nanoTime();
            try {
                if(genericEventDbHelper.database.isOpen()) {

                    // The timestamp placeholder comes first here, so startDate leads whereArgs.
                    // Descending order with limit 1 takes the most recent earlier event.
                    String where = "timestamp < ? AND type LIKE ? AND subtype NOT LIKE ?";
                    String type = "connectivity";
                    String subtype = "gps";
                    String[] whereArgs = new String[]{
                            Long.toString(startDate),
                            type,
                            subtype
                    };

                    Cursor cursor = genericEventDbHelper.database.query("event_generic_table", GenericEventDbHelper.columns, where,
                            whereArgs, null, null, "timestamp DESC", "1");

                    if (cursor.moveToFirst()) {
                        connectivityEvent = new ConnectivityEvent(
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getString(5),
                                cursor.getString(17),
                                cursor.getLong(4),
                                cursor.getLong(14)
                        );
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                threshold = TimeConstants.SMALL_THRESHOLD;
            }
        }

        if(connectivityEvent != null) {
            String connectivityEventSubtype = connectivityEvent.getSubtype();
            String connectivityEventDirection = connectivityEvent.getDirection();
            // Direction is read relative to the subtype. For example, subtype "net" with direction
            // "down" returns "wifi", and "wifi" with "down" returns "cellular". Any other subtype
            // or direction falls through to "unknown".
            if ("wifi".equals(connectivityEventSubtype)) {
                if(connectivityEventDirection.equals("down")) {
                    return "cellular";
                } else if(connectivityEventDirection.equals("up")) {
                    return "wifi";
                }
            } else if ("net".equals(connectivityEventSubtype)) {
                if(connectivityEventDirection.equals("down")) {
                    return "wifi";
                } else if(connectivityEventDirection.equals("up")) {
                    return "cellular";
                }
            }
        }
        return "unknown";
    }
}
