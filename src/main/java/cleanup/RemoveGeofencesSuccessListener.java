package cleanup;

import com.google.android.gms.tasks.OnSuccessListener;

import geofence.GeofenceManager;

/**
 * The earlier geofences are removed: the count of fences registered under the shared
 * PendingIntent starts again.
 */
public final class RemoveGeofencesSuccessListener implements OnSuccessListener<Void> {
    @Override
    public void onSuccess(final Void result) {
        GeofenceManager.updateCounter.set(0);
    }
}
