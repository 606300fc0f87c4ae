package constants;

/**
 * Values the SDK stores in place of missing data.
 */
public final class Defaults {
    /** Postcode of a classification row for a tile the server returned no postcode for. */
    public static final String NO_POSTCODE = "NO_POSTCODE";
}
