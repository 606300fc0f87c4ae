/*
 * Chooses which places the device should watch and registers them as geofences with Google Play
 * services. refreshGeofences decodes stored geohash tiles to their center points and keeps up to
 * 40 that lie within LARGE_THRESHOLD of the given position. It adds one cluster centroid for each
 * journey action set and turns every entry into a 150 m circular geofence in the shared geofences
 * list. buildGeofencingRequest copies that list under lock into a request, which goes out through
 * a broadcast PendingIntent created on first use and cached in a static field. The
 * updateInProgress flag makes a refresh return at once while another is marked as running.
 */
package geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;




import callbacks.AddGeofencesSuccessListener;


import cleanup.RemoveGeofencesSuccessListener;

import app.data.ClusterLoader;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction$Type;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.receiver.GeofenceReceiver;
import com.google.android.gms.location.GeofencingRequest;

import errors.AddGeofencesFailureListener;

import fallback.RemoveGeofencesFailureListener;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import geohash.GeoHash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;

import prefs.SecurePreferences;


import app.analytics.ActionStore;
import app.analytics.DatabaseLocks;
import storage.GeofenceTileStore;

import tiles.GeofenceTile;

import app.analytics.util.ListUtils;
import app.analytics.util.LocationPermissions;
import app.analytics.util.TimeConstants;

public final class GeofenceManager {
    /**
     * Created by whichever path needs it first, then reused so every remove and add call refers to
     * the same registration.
     */
    public static PendingIntent geofencePendingIntent;

    /**
     * Clearing, filling and copying of geofences all happen inside synchronized(lock).
     */
    public static final Object lock = new Object();
    /**
     * Running total of entries handled by refreshGeofences, starting at -1; nothing in this class
     * resets it, and its previous value decides whether registered geofences are removed first.
     */
    public static final AtomicInteger updateCounter = new AtomicInteger(-1);
    public static final ArrayList<Geofence> geofences = new ArrayList<>();
    /**
     * Set at the start of a refresh and cleared on the permission, nothing-found, null-request and
     * empty-list exits; the add path leaves it set here.
     */
    public static final AtomicBoolean updateInProgress = new AtomicBoolean();

    /**
     * region is the reference point for tile distances; it is also handed to the add-success
     * listener, or saved as the last location when nothing is found.
     */
    @SuppressLint("MissingPermission")
    public static void refreshGeofences(Context c, LatLng region, ClusterLoader clusterLoader) {
        if (updateInProgress.get()) {
            return;
        }
        updateInProgress.set(true);
        if (!LocationPermissions.hasLocationPermission(c)) {
            updateInProgress.set(false);
            return;
        }
        // Maps each request id to its center; as a HashMap it keeps no order, so the saved keys
        // and the built geofences come out in hash order.
        HashMap<String, LatLng> sorted = new HashMap<>();
        HashMap<String, String> tilesLatLng;
        // saveSelected below takes the same monitor, so this load and that save never overlap.
        synchronized (DatabaseLocks.GEOFENCE_TILES) {
            tilesLatLng = new GeofenceTileStore(c).loadAll();
        }
        tilesLatLng.size();
        if (!tilesLatLng.isEmpty()) {
            ArrayList<GeofenceTile> sortedTiles = new ArrayList<>();
            for (Map.Entry<String, String> e : tilesLatLng.entrySet()) {
                String geoHash = e.getValue();
                double[] latRet = new double[2];
                double[] lonRet = new double[2];
                // Start from the whole globe, latitude -90..90 in latRet and longitude -180..180
                // in lonRet2; each bit then halves one of the two ranges.
                double latitudeError = 90.0D;
                latRet[0] = -latitudeError;
                latRet[1] = latitudeError;
                double[] lonRet2 = new double[2];
                double lonRet3 = -180.0D;
                lonRet2[0] = lonRet3;
                lonRet2[1] = 180.0D;
                // Decode the geohash: even bits narrow the longitude, odd bits the latitude
                boolean isEven = true;
                for(int i = 0 ; i < geoHash.length(); i++) {
                    // Each character gives a 5-bit value by its index in the base-32 alphabet; a
                    // character outside it yields -1, so any nonzero mask tests as set.
                    int cd = "0123456789bcdefghjkmnpqrstuvwxyz".indexOf(geoHash.charAt(i));

                    for(int z = 0; z < 5; ++z) {
                        int mask = GeoHash.BITS[z];
                        // A set bit keeps the upper half and a clear bit the lower; e.g. a single
                        // character of index 0 leaves longitude -180..-135 and latitude -90..-45.
                        if(isEven) {
                            if((cd & mask) != 0) {
                                lonRet2[0] = (lonRet2[0] + lonRet2[1]) / 2.0D;
                            } else {
                                lonRet2[1] = (lonRet2[0] + lonRet2[1]) / 2.0D;
                            }
                        } else if((cd & mask) != 0) {
                            latRet[0] = (latRet[0] + latRet[1]) / 2.0D;
                        } else {
                            latRet[1] = (latRet[0] + latRet[1]) / 2.0D;
                        }

                        isEven = !isEven;
                    }
                }
                    // lonRet[0] gets the latitude midpoint and lonRet[1] the longitude midpoint,
                    // passed to LatLng in that order; the index-0 example gives (-67.5, -157.5).
                    lonRet[0] = (latRet[0] + latRet[1]) / 2.0D;
                    lonRet[1] = (lonRet2[0] + lonRet2[1]) / 2.0D;
                LatLng tileLatLng = new LatLng(lonRet[0], lonRet[1]);

                double distance = DistanceCalculator.distanceMeters(tileLatLng, region);
                // Tiles at LARGE_THRESHOLD meters or more from region are dropped; the distance
                // stays on the tile for sorting and for the saved update distance.
                if(distance < TimeConstants.LARGE_THRESHOLD) {
                    sortedTiles.add(new GeofenceTile(tileLatLng, e.getKey(), geoHash, distance));
                }
            }

            if(!sortedTiles.isEmpty()) {
                Collections.sort(sortedTiles);
                // Order comes from GeofenceTile's own comparison, and at most the first 40 tiles
                // become geofences.
                int count = Math.min(40, sortedTiles.size());
                for(int i = 0; i < count; ++i) {
                    GeofenceTile t = sortedTiles.get(i);
                    sorted.put(t.id, t.location);
                }

                // The tile at index count-1 sets the saved update distance, rounded to whole
                // meters and never below SMALL_THRESHOLD; e.g. a 40th tile at 812.6 m stores "813"
                // unless SMALL_THRESHOLD is larger.
                long distance = Math.max(TimeConstants.SMALL_THRESHOLD, Math.round(sortedTiles.get(count - 1).distance));
                SecurePreferences preferences = clusterLoader.preferences;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(SecurePreferences.encodeKey("GEOFENCE_UPDATE_DISTANCE"), SecurePreferences.encodeValue(preferences, Long.toString(distance)));
                editor.apply();
            }
        }

        sorted.size();
        // Only tile keys are present at this point, so saveSelected records exactly the tiles
        // chosen above.
        if(!sorted.isEmpty()) {
            String[] keys = sorted.keySet().toArray(new String[0]);
            synchronized(DatabaseLocks.GEOFENCE_TILES) {
                (new GeofenceTileStore(c)).saveSelected(keys);
            }
            int threshold = TimeConstants.SMALL_THRESHOLD;
        }

        CvcqlAction$Type type = CvcqlAction$Type.JOURNEY;
        long currentTimeMillis = System.currentTimeMillis();
        ArrayList<ContainerAction> journeyActions;
        synchronized (DatabaseLocks.ACTIONS) {
            journeyActions = new ActionStore(c).loadActions(type, currentTimeMillis);
        }
        journeyActions.size();
        if(ListUtils.isNotEmpty(journeyActions)) {
            Gson gsonHelper = new Gson();
            HashMap<String, String> actionMap = new HashMap<>();
            for(ContainerAction value : journeyActions) {
                // Each action's serialised JSON is parsed with Gson, and its journey set id
                // becomes the grouping key.
                Object object = gsonHelper.fromJson(value.getSerialised(), CvcqlProfileAction.class);
                CvcqlProfileAction action = (CvcqlProfileAction) object;
                String k = action.getCvcqlNotification().getJourneyAction().getSetId();
                // Only the first action seen for a set id is kept; each later one with the same
                // set id is reported through recordActionEvent with code 650 and gets no geofence.
                if(!actionMap.containsKey(k)) {
                    actionMap.put(k, action.getActionId());
                } else {
                    ClusterLoader.recordActionEvent(650, c, action.getActionId());
                }
            }

            actionMap.size();
            ArrayList<Cluster> vanillaClusters = ClusterLoader.loadClusters(c, Cluster.ClusterType.VANILLA);
            for(Map.Entry<String, String> e : actionMap.entrySet()) {
                int i = 0;

                clusterSearch:
                for(int size = vanillaClusters.size(); i < size; ++i) {
                    Cluster cluster = vanillaClusters.get(i);
                    List<String> tags = cluster.getTags();
                    if (ListUtils.isNotEmpty(tags) && tags.contains(e.getKey())) {
                        LatLng centroid = cluster.getCentroid();
                        // A matching cluster without a centroid is skipped, and the search goes on
                        // to the next cluster instead of giving up on the set id.
                        if (centroid == null) {
                            continue;
                        }
                        cluster.getLabel();
                        centroid.toString();
                        String key = e.getKey();
                        // Only the first matching cluster with a centroid is used, and the request
                        // id is the action id with an ACTION: prefix.
                        sorted.put("ACTION:" + e.getValue(), centroid);
                        break clusterSearch;
                    }
                }
            }
        }

        sorted.size();
        // With neither tiles nor actions, region becomes the last location and the update distance
        // falls back to SMALL_THRESHOLD.
        if (sorted.isEmpty()) {
            clusterLoader.saveLastLocation(region);
            long lastDistance = TimeConstants.SMALL_THRESHOLD;
            SecurePreferences lastDistance1 = clusterLoader.preferences;
            SharedPreferences.Editor ed = lastDistance1.edit();
            ed.putString(SecurePreferences.encodeKey("GEOFENCE_UPDATE_DISTANCE"), SecurePreferences.encodeValue(lastDistance1, Long.toString(lastDistance)));
            ed.apply();
            updateInProgress.set(false);
            return;
        }

        sorted.size();
        geofences.size();
        if (ListUtils.isNotEmpty(geofences)) {
            Object result = lock;
            synchronized (lock) {
                geofences.clear();
            }
        }

        sorted.size();
        // getAndAdd returns the total before this call: starting at -1, three calls of 40 entries
        // move it to 39, 79 and 119, and only the fourth call sees 119 > 85 and removes the
        // registered geofences.
        int updates = updateCounter.getAndAdd(sorted.size());
        if (updates > 85 && LocationPermissions.hasLocationPermission(c)) {
            GeofencingClient googleApi = LocationServices.getGeofencingClient(c);
            PendingIntent pendingIntent = geofencePendingIntent;
            if(pendingIntent == null) {
                // The explicit class, package and fixed action, together with request code 83 and
                // the flags chosen by SDK level, are the same in all three places, so each builds
                // an equivalent PendingIntent.
                Intent intent = new Intent(c, GeofenceReceiver.class);
                intent.setPackage(c.getPackageName());
                intent.setAction("com.norrilor.action.process.geofence");
                pendingIntent = PendingIntent.getBroadcast(c, 83, intent, Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728);
                geofencePendingIntent = pendingIntent;
            }

            // Removal is asynchronous; each listener runs on a new single-thread executor, and
            // this method goes on without waiting.
            Task task = googleApi.removeGeofences(pendingIntent);
            task.addOnSuccessListener(Executors.newSingleThreadExecutor(), new RemoveGeofencesSuccessListener());
            task.addOnFailureListener(Executors.newSingleThreadExecutor(), new RemoveGeofencesFailureListener());
        }

        int threshold = TimeConstants.SMALL_THRESHOLD;
        synchronized(lock) {
            for(Map.Entry<String, LatLng> e : sorted.entrySet()) {
                if (e.getValue() != null) {
                    Geofence.Builder builder = new Geofence.Builder();
                    String requestId = e.getKey();
                    Preconditions.checkNotNull(requestId, "Request ID can't be set to null");
                    builder.setRequestId(requestId);
                    // Each geofence is a 150 m radius circle around the entry's point, with the
                    // map key as its request id.
                    builder.setCircularRegion(e.getValue().latitude, e.getValue().longitude, 150f);
                    builder.setExpirationDuration(-1L);
                    builder.setTransitionTypes(3);

                    geofences.add(builder.build());
                }
            }
        }

        geofences.size();
        // With geofences to add, whatever is registered under the PendingIntent is removed again
        // before the new set is added.
        if (ListUtils.isNotEmpty(geofences)) {
            if (LocationPermissions.hasLocationPermission(c)) {
                GeofencingClient googleApi = LocationServices.getGeofencingClient(c);
                PendingIntent pendingIntent = geofencePendingIntent;
                if (pendingIntent == null) {
                    Intent intent = new Intent(c, GeofenceReceiver.class);
                    intent.setPackage(c.getPackageName());
                    intent.setAction("com.norrilor.action.process.geofence");
                    pendingIntent = PendingIntent.getBroadcast(c, 83, intent, Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728);
                    geofencePendingIntent = pendingIntent;
                }

                Task task = googleApi.removeGeofences(pendingIntent);
                task.addOnSuccessListener(Executors.newSingleThreadExecutor(), new RemoveGeofencesSuccessListener());
                task.addOnFailureListener(Executors.newSingleThreadExecutor(), new RemoveGeofencesFailureListener());
            }

            GeofencingRequest request = buildGeofencingRequest();
            if (request == null) {
                updateInProgress.set(false);
                return;
            }

            GeofencingClient googleApi = LocationServices.getGeofencingClient(c);
            PendingIntent pendingIntent = geofencePendingIntent;
            if (pendingIntent == null) {
                Intent intent = new Intent(c, GeofenceReceiver.class);
                intent.setPackage(c.getPackageName());
                intent.setAction("com.norrilor.action.process.geofence");
                pendingIntent = PendingIntent.getBroadcast(c, 83, intent, Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728);
                geofencePendingIntent = pendingIntent;
            }

            // The success listener receives clusterLoader and region; the result of the add is
            // handled only on the listeners' executors.
            Task task = googleApi.addGeofences(request, pendingIntent);
            task.addOnSuccessListener(Executors.newSingleThreadExecutor(), new AddGeofencesSuccessListener(clusterLoader, region));
            task.addOnFailureListener(Executors.newSingleThreadExecutor(), new AddGeofencesFailureListener());
        } else {
            updateInProgress.set(false);
        }
    }

    /**
     * Copies the non-null geofences out of the shared list under lock, so the builder works on a
     * snapshot while another refresh may clear or refill the list.
     */
    public static GeofencingRequest buildGeofencingRequest() {
        ArrayList<Geofence> requestGeofences = new ArrayList<>();
        synchronized (lock) {
            if (geofences != null && !geofences.isEmpty()) {
                for (Geofence geofence : geofences) {
                    if (geofence != null) {
                        requestGeofences.add(geofence);
                    }
                }
            }
        }
        try {
            // checkArgument throws IllegalArgumentException on an empty copy; the catch turns
            // that, and any builder exception, into a null return that callers must check.
            Preconditions.checkArgument(!requestGeofences.isEmpty(), "No geofence has been added to this request.");
            return new GeofencingRequest.Builder().setInitialTrigger(4).addGeofences(requestGeofences).build();
        } catch (Exception ex) {
            int threshold = TimeConstants.SMALL_THRESHOLD;
            return null;
        }
    }
}
