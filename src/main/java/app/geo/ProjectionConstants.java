package app.geo;

public final class ProjectionConstants {
    // Earth radius of 6371228 m scaled by the cosine of 30 degrees (pi / 6)
    public static final double cosScaledRadius = Math.cos(0.5235987755982988d) * 6371228.0d;
    /**
     * Reciprocal form of the scaled radius, about 7356832 m for a 6371228 m radius.
     */
    public static final double invCosScaledRadius = 6371228.0d / Math.cos(0.5235987755982988d);
}
