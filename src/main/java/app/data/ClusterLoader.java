package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import app.analytics.ActionStore;
import app.analytics.ApiErrorStore;
import app.analytics.CastDatabase;
import app.analytics.ClusterDatabase;
import app.analytics.DatabaseLocks;
import app.analytics.JourneyDatabase;
import app.analytics.ProfileDatabase;

import analytics.LocationDatabase;

import com.google.gson.Gson;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseTcf;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.SecurePreferences;

/**
 * The SDK's store: its settings and state in {@link SecurePreferences}, and the entry to its
 * stored clusters, locations, journeys, profiles and reports.
 */
public class ClusterLoader {
    /** Version of the SDK, sent with every service-layer post. */
    public static final int MAJOR_VERSION = 5;
    public static final int MINOR_VERSION = 4;

    public final Context context;
    public final SecurePreferences preferences;
    /** The same store, under the names the clustering and processing code read it by. */
    public final SecurePreferences prefs;
    public final SecurePreferences settings;

    public ClusterLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = new SecurePreferences(this.context);
        this.prefs = this.preferences;
        this.settings = this.preferences;
        if (!preferences.contains("INSTALL_TIMESTAMP")) {
            putLong("INSTALL_TIMESTAMP", System.currentTimeMillis());
        }
    }

    private void put(final String key, final String value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SecurePreferences.encodeKey(key), SecurePreferences.encodeValue(preferences, value));
        editor.apply();
    }

    private void putLong(final String key, final long value) {
        put(key, Long.toString(value));
    }

    // --- state

    public boolean isInitialised() {
        return preferences.getBoolean("IS_INITIALISED", false);
    }

    public void setInitialised(final boolean initialised) {
        put("IS_INITIALISED", Boolean.toString(initialised));
    }

    public boolean isConsentGranted() {
        return preferences.getBoolean("IS_USER_CONSENT_GRANTED", false);
    }

    public void setClientApi(final String clientApi) {
        put("CLIENT_API", clientApi);
    }

    public String getClientApi() {
        return preferences.getString("CLIENT_API", null);
    }

    /** Stores the push token; a new token is to be sent again. */
    public void setCloudToken(final String token) {
        if (!token.equals(preferences.getString("CLOUD_TOKEN", null))) {
            put("CLOUD_TOKEN", token);
            put("CLOUD_TOKEN_SENT", Boolean.toString(false));
        }
    }

    public String getCloudToken() {
        return preferences.getString("CLOUD_TOKEN", null);
    }

    public void setMetadata(final JSONObject metadata) {
        put("METADATA", metadata.toString());
    }

    /** The metadata the app gave about its user (never null). */
    public JSONObject getJsonData() {
        try {
            return new JSONObject(preferences.getString("METADATA", "{}"));
        } catch (final JSONException e) {
            return new JSONObject();
        }
    }

    /** The user's profile data: the app's metadata. */
    public JSONObject getProfileJson() {
        return getJsonData();
    }

    /** The postcode data: the app's metadata, which carries the postcode when the app knows it. */
    public JSONObject getPostcodeData() {
        return getJsonData();
    }

    public void saveFrameworkData(final FrameworkData frameworkData) {
        put("FRAMEWORK_DATA", new Gson().toJson(frameworkData, FrameworkData.class));
    }

    /** The registration and session of this install, or null before initialisation. */
    public FrameworkData getFrameworkData() {
        final String json = preferences.getString("FRAMEWORK_DATA", null);
        return json != null ? new Gson().fromJson(json, FrameworkData.class) : null;
    }

    public ClientConfiguration getClientConfig() {
        final FrameworkData frameworkData = getFrameworkData();
        return frameworkData != null ? frameworkData.getClientConfiguration() : null;
    }

    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    /** Drops the session token, so the next call to the server authenticates again. */
    public void resetSession() {
        final FrameworkData frameworkData = getFrameworkData();
        if (frameworkData != null) {
            frameworkData.setAuthenticationToken(null);
            saveFrameworkData(frameworkData);
        }
    }

    /** A rejected upload may mean an expired session: the session is reset. */
    public void handleFailedResponse() {
        resetSession();
    }

    public void saveStage(final int stage) {
        put("STAGE", Integer.toString(stage));
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** When the SDK first ran on this install. */
    public long getDefaultTimestamp() {
        return preferences.getLong("INSTALL_TIMESTAMP", System.currentTimeMillis());
    }

    /** When the first consumption was recorded (install time until then). */
    public long getFirstRecordedTimestamp() {
        return preferences.getLong("FIRST_RECORDED_TIMESTAMP", getDefaultTimestamp());
    }

    public void setFirstRecordedTimestamp(final long timestamp) {
        if (!preferences.contains("FIRST_RECORDED_TIMESTAMP")) {
            putLong("FIRST_RECORDED_TIMESTAMP", timestamp);
        }
    }

    /** When the daily background sync last ran. */
    public long getRunTimestamp() {
        return preferences.getLong("LIFE_CYCLE_TIMESTAMP", 0L);
    }

    /** The last run of the daily sync, to which new locations are compared. */
    public long getLastTimestamp() {
        return getRunTimestamp();
    }

    public void setHash(final String hash) {
        put("NORRILOR_HASH", hash);
    }

    public void setDriving(final boolean driving) {
        put("STATE_DRIVING", Boolean.toString(driving));
    }

    public void setConnected(final boolean connected) {
        put("STATE_CAR_CONNECTED", Boolean.toString(connected));
    }

    public void saveTcfDefaults(final ResponseTcf tcf) {
        put("TCF_DEFAULTS", new Gson().toJson(tcf, ResponseTcf.class));
    }

    // --- locations

    /** The previous location and its time (the speed between fixes is measured from it). */
    public void updateLocation(final LatLng latLng, final long timestamp) {
        put("LOCATION_PREVIOUS_LAT", Double.toString(latLng.latitude));
        put("LOCATION_PREVIOUS_LNG", Double.toString(latLng.longitude));
        putLong("LOCATION_PREVIOUS_TIMESTAMP", timestamp);
    }

    /** The point the user was last seen staying at, and when they got there. */
    public void updateLastPoint(final LatLng latLng, final long timestamp) {
        updateLastLocation(latLng);
        putLong("LOCATION_ENTER_TIMESTAMP", timestamp);
    }

    public void updateLastLocation(final LatLng latLng) {
        put("LOCATION_LAST_LAT", Double.toString(latLng.latitude));
        put("LOCATION_LAST_LNG", Double.toString(latLng.longitude));
    }

    public LatLng getLastLatLng() {
        return readLatLng("LOCATION_LAST_LAT", "LOCATION_LAST_LNG");
    }

    /** The first fix the SDK got (from the last known location). */
    public void storeLocation(final LatLng latLng, final long timestamp) {
        put("STORED_LAT", Double.toString(latLng.latitude));
        put("STORED_LNG", Double.toString(latLng.longitude));
        putLong("STORED_TIMESTAMP", timestamp);
    }

    public LatLng getStoredLocation() {
        return readLatLng("STORED_LAT", "STORED_LNG");
    }

    /** Where the geofences were last set around. */
    public void saveLastLocation(final LatLng region) {
        put("GEOFENCE_LAST_LAT", Double.toString(region.latitude));
        put("GEOFENCE_LAST_LNG", Double.toString(region.longitude));
    }

    private LatLng readLatLng(final String latKey, final String lngKey) {
        final String lat = preferences.getString(latKey, null);
        final String lng = preferences.getString(lngKey, null);
        if (lat == null || lng == null) {
            return null;
        }
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    public static ArrayList<ContainerLocation> loadLocations(final Context context, final long since, final int max) {
        synchronized (DatabaseLocks.locationLock) {
            return new LocationDatabase(context).getLocationsSince(since, max);
        }
    }

    public static ArrayList<ContainerLocation> getLocationsSince(final Context context, final long since, final int max) {
        return loadLocations(context, since, max);
    }

    /** Keeps the given points (the clustering's noise) among the stored locations. */
    public void insertLocations(final Context context, final ArrayList<Point> points) {
        final ArrayList<ContainerLocation> locations = new ArrayList<>(points.size());
        for (final Point point : points) {
            locations.add(new ContainerLocation(point.getLocationId(), point.getLatitude(), point.getLongitude(), 0f,
                    point.getEpochTime(), 0L));
        }
        synchronized (DatabaseLocks.locationLock) {
            new LocationDatabase(context).keepLocations(locations);
        }
    }

    // --- clusters

    public static ArrayList<Cluster> loadClusters(final Context context, final Cluster.ClusterType type) {
        synchronized (DatabaseLocks.clusterLock) {
            return new ClusterDatabase(context).getClustersByType(type);
        }
    }

    public static ArrayList<Cluster> getClustersByType(final Context context, final Cluster.ClusterType type) {
        return loadClusters(context, type);
    }

    public ArrayList<Cluster> loadClustersByType(final Context context, final Cluster.ClusterType type) {
        return loadClusters(context, type);
    }

    public void clearClusters(final Context context) {
        synchronized (DatabaseLocks.clusterLock) {
            new ClusterDatabase(context).clearClusters();
        }
    }

    public void insertClusters(final Context context, final List<Cluster> clusters) {
        synchronized (DatabaseLocks.clusterLock) {
            new ClusterDatabase(context).insertClusters(clusters);
        }
    }

    public void updateTags(final Context context, final ArrayList<Pair<String, List<String>>> tags) {
        synchronized (DatabaseLocks.clusterLock) {
            new ClusterDatabase(context).updateTags(tags);
        }
    }

    public void updateVisitCounts(final Context context, final HashMap<String, Integer> visitCounts) {
        synchronized (DatabaseLocks.clusterLock) {
            new ClusterDatabase(context).updateVisitCounts(visitCounts);
        }
    }

    /** The stored client points of interest that lie in the given tiles. */
    public ArrayList<ContainerClientPoi> loadClientPois(final Context context, final ArrayList<String> tiles) {
        synchronized (DatabaseLocks.poiLock) {
            return new CastDatabase(context).getPoisForTiles(tiles);
        }
    }

    // --- journeys, profiles and reports

    public static void persistJourneys(final Context context, final ArrayList<Journey> journeys) {
        synchronized (DatabaseLocks.journeyLock) {
            new JourneyDatabase(context).save(journeys, false);
        }
    }

    /** Whether the user belongs to the named profile, as last evaluated (unknown if never). */
    public static ProfileTrilean belongsTo(final Context context, final String name) {
        final ContainerProfile profile = new ProfileDatabase(context).getProfile(name);
        return profile != null && profile.isBelongs() != null ? profile.isBelongs() : ProfileTrilean.INDETERMINATE;
    }

    public static void reportError(final int dayOfYear, final Context context, final String errorJson) {
        new ApiErrorStore(context).save(dayOfYear, errorJson);
    }

    public static void saveApiError(final int dayOfYear, final Context context, final String errorJson) {
        reportError(dayOfYear, context, errorJson);
    }

    /** Records what became of an action (a status code such as 422 or 650) in the action history. */
    public static void recordActionEvent(final int code, final Context context, final String actionId) {
        final ContainerAction record = new ContainerAction(actionId);
        record.setActionError(code);
        record.setErrorTimestamp(System.currentTimeMillis());
        synchronized (DatabaseLocks.actionLock) {
            new ActionStore(context).saveHistory(Collections.singletonList(record), false);
        }
    }

    public void reportStatus(final int code, final Context context, final String actionId) {
        recordActionEvent(code, context, actionId);
    }
}
