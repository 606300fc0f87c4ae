/*
 * Computes the great-circle distance in meters between two LatLng points on a sphere of radius
 * 6371 km.
 */
package geofence;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

public final class DistanceCalculator {
    public static double distanceMeters(LatLng latLng, LatLng latLng2) {
        double d = latLng.latitude;
        double d2 = latLng2.latitude;
        double radians = Math.toRadians(d2 - d);
        double radians2 = Math.toRadians(latLng2.longitude - latLng.longitude);
        double sin = Math.sin(radians / 2.0d);
        // sin2 is sin²(Δlon/2)·cos(lat2)·cos(lat1), and adding sin² gives the haversine term a;
        // e.g. points one degree of latitude apart give a≈7.6e-5 and about 111195 m.
        double sin2 = Math.sin(radians2 / 2.0d) * (Math.sin(radians2 / 2.0d) * (Math.cos(Math.toRadians(d2)) * Math.cos(Math.toRadians(latLng.latitude))));
        // Haversine distance, combined with a zero height difference
        return Math.sqrt(Math.pow(0.0d, 2.0d) + Math.pow(((Math.atan2(Math.sqrt(sin2 + (sin * sin)), Math.sqrt(1.0d - (sin2 + (sin * sin)))) * 2.0d) * 6371.0d) * 1000.0d, 2.0d));
    }
}
