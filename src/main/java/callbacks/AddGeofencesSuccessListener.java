package callbacks;

import app.data.ClusterLoader;

import com.google.android.gms.tasks.OnSuccessListener;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import geofence.GeofenceManager;

/**
 * The geofences are set: the region they were set around is stored and the refresh is over.
 */
public final class AddGeofencesSuccessListener implements OnSuccessListener<Void> {
    public final ClusterLoader loader;
    public final LatLng region;

    public AddGeofencesSuccessListener(final ClusterLoader loader, final LatLng region) {
        this.loader = loader;
        this.region = region;
    }

    @Override
    public void onSuccess(final Void result) {
        loader.saveLastLocation(region);
        GeofenceManager.updateInProgress.set(false);
    }
}
