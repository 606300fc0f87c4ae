package androidx.appcompat.widget;

import android.content.Context;

import app.location.LocationTracker;

import com.google.android.gms.location.LocationServices;

import geofence.GeofenceManager;

/**
 * Stops the SDK's location updates and geofences (placed here by the build that shrank it; not
 * part of AppCompat).
 */
public final class LocationUpdatesStopper {

    public static void stop(final Context context) {
        if (LocationTracker.locationPendingIntent != null) {
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(LocationTracker.locationPendingIntent);
        }
        if (GeofenceManager.geofencePendingIntent != null) {
            LocationServices.getGeofencingClient(context).removeGeofences(GeofenceManager.geofencePendingIntent);
        }
    }
}
