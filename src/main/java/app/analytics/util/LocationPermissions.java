package app.analytics.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Static helpers for checking location permissions; the answer depends on the platform version.
 */
public final class LocationPermissions {

    /**
     * Returns true if this application has background location permission (Android 10+)
     * or fine location permission (older versions).
     */
    public static boolean hasLocationPermission(final Context context) {

        // On Android 10 and later only background location counts; fine location alone returns
        // false there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
                : ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

}
