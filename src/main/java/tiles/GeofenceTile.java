package tiles;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

/**
 * A geotile that a geofence can be set on: its centre, id and geohash, and its distance (m) from
 * the user. Tiles order nearest first.
 */
public final class GeofenceTile implements Comparable<GeofenceTile> {
    public final LatLng location;
    public final String id;
    public final String geoHash;
    public final double distance;

    public GeofenceTile(final LatLng location, final String id, final String geoHash, final double distance) {
        this.location = location;
        this.id = id;
        this.geoHash = geoHash;
        this.distance = distance;
    }

    @Override
    public int compareTo(final GeofenceTile other) {
        return Double.compare(distance, other.distance);
    }
}
