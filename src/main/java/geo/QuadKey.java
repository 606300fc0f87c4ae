package geo;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

/**
 * The quadkey of the map tile (Web Mercator, as map tiles are numbered) that holds a position, at
 * a level of detail (precision) of 1 to 23.
 */
public final class QuadKey {
    private final String key;

    private QuadKey(final String key) {
        this.key = key;
    }

    public static QuadKey encode(final LatLng latLng, final int precision) {
        final double latitude = Math.max(-85.05112878, Math.min(85.05112878, latLng.latitude));
        final double longitude = Math.max(-180.0, Math.min(180.0, latLng.longitude));
        final double x = (longitude + 180.0) / 360.0;
        final double sinLatitude = Math.sin(Math.toRadians(latitude));
        final double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
        final long mapSize = 1L << precision;
        final long tileX = Math.min(mapSize - 1, Math.max(0, (long) Math.floor(x * mapSize)));
        final long tileY = Math.min(mapSize - 1, Math.max(0, (long) Math.floor(y * mapSize)));
        final StringBuilder quadKey = new StringBuilder(precision);
        for (int i = precision; i > 0; i--) {
            int digit = 0;
            final long mask = 1L << (i - 1);
            if ((tileX & mask) != 0) {
                digit++;
            }
            if ((tileY & mask) != 0) {
                digit += 2;
            }
            quadKey.append(digit);
        }
        return new QuadKey(quadKey.toString());
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
