package androidx.compose.ui.platform;

import android.content.Context;
import android.location.Location;

import analytics.LocationDatabase;

import app.analytics.DatabaseLocks;
import app.analytics.LocationStore;
import app.analytics.util.DateUtils;
import app.data.ClusterLoader;
import app.journey2.LocationProcessor;

import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import geofence.DistanceCalculator;
import geofence.GeofenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Takes a batch of location fixes: stores them, processes them into visits and journeys, and
 * moves the geofences when the user has gone further than the fenced distance (placed here by
 * the build that shrank it; not part of Compose).
 */
public final class LocationBatchReceiver {

    public static void onLocations(final Context context, final ClusterLoader loader, final List<Location> fixes) {
        if (fixes == null || fixes.isEmpty()) {
            return;
        }
        final long offset = DateUtils.getTimeZoneOffset();
        final ArrayList<ContainerLocation> locations = new ArrayList<>(fixes.size());
        for (final Location fix : fixes) {
            locations.add(new ContainerLocation(UUID.randomUUID().toString(), fix.getLatitude(), fix.getLongitude(),
                    fix.getAccuracy(), fix.getTime(), offset));
        }
        synchronized (DatabaseLocks.locationLock) {
            new LocationDatabase(context).insertLocations(locations);
            new LocationStore(context).save(locations, false);
        }
        new LocationProcessor(context, loader).processLocations();

        final Location last = fixes.get(fixes.size() - 1);
        final LatLng here = new LatLng(last.getLatitude(), last.getLongitude());
        final String lat = loader.preferences.getString("GEOFENCE_LAST_LAT", null);
        final String lng = loader.preferences.getString("GEOFENCE_LAST_LNG", null);
        final long distance = loader.preferences.getLong("GEOFENCE_UPDATE_DISTANCE", 0L);
        if (lat == null || lng == null
                || DistanceCalculator.distanceMeters(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), here) > distance) {
            GeofenceManager.refreshGeofences(context, here, loader);
        }
    }
}
