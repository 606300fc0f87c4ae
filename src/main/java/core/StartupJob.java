package core;

import android.app.Application;
import android.content.Context;

import app.analytics.util.LocationPermissions;
import app.data.ClusterLoader;
import app.lifecycle.ActivityTracker;
import app.location.LocationTracker;

import work.TokenTask;

/**
 * Start-up of an initialised SDK (kind 1 right after the first initialisation, 0 on later
 * launches): follows the app's activities, starts location updates when the user consented and
 * allowed location, and sends a push token not sent yet.
 */
public final class StartupJob implements Runnable {
    private static ActivityTracker tracker;

    public final Context context;
    public final int kind;
    public final ClusterLoader store;

    public StartupJob(final Context context, final int kind, final ClusterLoader store) {
        this.context = context;
        this.kind = kind;
        this.store = store;
    }

    @Override
    public void run() {
        synchronized (StartupJob.class) {
            if (tracker == null && context.getApplicationContext() instanceof Application) {
                tracker = new ActivityTracker(context.getApplicationContext());
            }
        }
        if (store.isConsentGranted() && LocationPermissions.hasLocationPermission(context)) {
            new LocationTracker().requestLocationUpdates(context, store);
        }
        if (store.getCloudToken() != null && !store.preferences.getBoolean("CLOUD_TOKEN_SENT", false)) {
            new TokenTask(context, 0, store).run();
        }
    }
}
