package geohash;

/**
 * Geohash decoding: the masks of the five bits of each base-32 character, highest first.
 */
public final class GeoHash {
    public static final int[] BITS = {16, 8, 4, 2, 1};
}
