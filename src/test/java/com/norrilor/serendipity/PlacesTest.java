package com.norrilor.serendipity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;

import analytics.LocationDatabase;

import app.analytics.VisitedClusterDatabase;
import app.cluster.ClusterRefreshTask;
import app.data.ClusterLoader;

import com.google.android.gms.location.LocationResult;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.receiver.LocationReceiver;

import geofence.GeofenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import storage.GeofenceTileStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "net.sqlcipher",
        shadows = {ShadowCipherDatabase.class, ShadowCipherOpenHelper.class, ShadowCipherProgram.class, ShadowCipherStatement.class})
public class PlacesTest {
    private static final double[] HOME = {51.50070, -0.12460};
    private static final double[] WORK = {51.51550, -0.09220};
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;

    @BeforeClass
    public static void server() throws Exception {
        SerendipityTestSupport.startServer();
    }

    private static void at(final List<Location> fixes, final double[] place, final long from, final long to, final long step) {
        for (long t = from; t <= to; t += step) {
            final Location fix = new Location("fused");
            fix.setLatitude(place[0] + ((t / step) % 3) * 0.00002);
            fix.setLongitude(place[1]);
            fix.setAccuracy(10f);
            fix.setTime(t);
            fixes.add(fix);
        }
    }

    private static void deliver(final Application app, final List<Location> fixes) {
        final Intent intent = new Intent(LocationReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(fixes));
        app.sendBroadcast(intent);
    }

    /** Delivered locations are stored and clustered into places; visits make journeys; geofences are set around the user. */
    @Test
    public void learnsPlacesVisitsAndJourneys() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        final ClusterLoader store = SerendipityTestSupport.initialise(app);
        final long base = System.currentTimeMillis() - 2 * 24 * HOUR;

        final List<Location> first = new ArrayList<>();
        at(first, HOME, base, base + 9 * MINUTE, MINUTE);
        at(first, WORK, base + 3 * HOUR, base + 3 * HOUR + 9 * MINUTE, MINUTE);
        deliver(app, first);
        final long lastFix = first.get(first.size() - 1).getTime();
        SerendipityTestSupport.await(() -> store.preferences.getLong("LOCATION_PREVIOUS_TIMESTAMP", 0) == lastFix);
        assertEquals(20, new LocationDatabase(app).getLocationsSince(0, 100).size());

        new ClusterRefreshTask(app, store, System.currentTimeMillis()).call();
        final ArrayList<Cluster> places = ClusterLoader.loadClusters(app, Cluster.ClusterType.VANILLA);
        assertEquals(2, places.size());

        final List<Location> second = new ArrayList<>();
        at(second, HOME, base + 6 * HOUR, base + 8 * HOUR, 20 * MINUTE);
        at(second, WORK, base + 9 * HOUR, base + 11 * HOUR, 20 * MINUTE);
        at(second, HOME, base + 12 * HOUR, base + 12 * HOUR, MINUTE);
        deliver(app, second);
        // Three stays (work, home, work) of three hours each make journeys, which are uploaded; the
        // last visited place is kept for the next journey.
        SerendipityTestSupport.await(() -> SerendipityTestSupport.posted("/mobile/api/v1.0/core/journeys", "\"legs\""));
        assertEquals(VisitedCluster.VisitedClusterType.VISITED, new VisitedClusterDatabase(app).getVisitedClusters().get(0).getVisitedClusterType());

        final GeofenceTileStore tiles = new GeofenceTileStore(app);
        tiles.saveTile("tile-a", "gcpuv");
        tiles.saveTile("tile-b", "gcpvj");
        GeofenceManager.refreshGeofences(app, new LatLng(HOME[0], HOME[1]), store);
        assertEquals(2, GeofenceManager.geofences.size());
        assertTrue(store.preferences.getLong("GEOFENCE_UPDATE_DISTANCE", 0) >= 1500);
    }
}
