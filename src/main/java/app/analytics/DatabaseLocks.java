package app.analytics;

/**
 * One lock per SDK table: every read and write of a table is made while holding its lock, so that
 * the SDK's threads never use one database file at the same time.
 */
public final class DatabaseLocks {
    public static final Object actionLock = new Object();
    public static final Object adBreakLock = new Object();
    public static final Object batteryLock = new Object();
    public static final Object classificationLock = new Object();
    public static final Object clientPoiLock = new Object();
    public static final Object clusterLock = new Object();
    public static final Object connectivityLock = new Object();
    public static final Object consumptionLock = new Object();
    public static final Object countsLock = new Object();
    public static final Object eventLock = new Object();
    public static final Object geofenceTileLock = new Object();
    public static final Object journeyEventLock = new Object();
    public static final Object journeyLock = new Object();
    public static final Object listLock = new Object();
    public static final Object locationLock = new Object();
    public static final Object peripheralLock = new Object();
    public static final Object poiLock = new Object();
    public static final Object sessionLock = new Object();
    public static final Object visitedClusterLock = new Object();

    /** The same locks under the names the location processing and geofence code use. */
    public static final Object ACTIONS = actionLock;
    public static final Object LOCK = actionLock;
    public static final Object AD_BREAKS = adBreakLock;
    public static final Object ANALYTICS_COUNTS = countsLock;
    public static final Object CLUSTER_LOCK = visitedClusterLock;
    public static final Object CONSUMPTION_LOCK = consumptionLock;
    public static final Object GEOFENCE_TILES = geofenceTileLock;
    public static final Object JOURNEY_BUILDS = journeyLock;
    public static final Object JOURNEY_CLUSTERS = visitedClusterLock;
    public static final Object JOURNEY_EVENTS = journeyEventLock;
    public static final Object LOCATIONS = locationLock;
    public static final Object VISITED_CLUSTERS = visitedClusterLock;
}
