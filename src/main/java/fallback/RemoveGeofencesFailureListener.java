package fallback;

import android.util.Log;

import app.analytics.util.TimeConstants;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Removing the earlier geofences failed: logged; the new ones are added anyway.
 */
public final class RemoveGeofencesFailureListener implements OnFailureListener {
    @Override
    public void onFailure(final Exception e) {
        Log.println(TimeConstants.LOG_LEVEL, "Serendipity", "Geofences not removed: " + e.getMessage());
    }
}
