package errors;

import android.util.Log;

import app.analytics.util.TimeConstants;

import com.google.android.gms.tasks.OnFailureListener;

import geofence.GeofenceManager;

/**
 * Setting the geofences failed: logged, and the refresh is over so the next location may try
 * again.
 */
public final class AddGeofencesFailureListener implements OnFailureListener {
    @Override
    public void onFailure(final Exception e) {
        Log.println(TimeConstants.LOG_LEVEL, "Serendipity", "Geofences not added: " + e.getMessage());
        GeofenceManager.updateInProgress.set(false);
    }
}
