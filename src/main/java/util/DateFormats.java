/*
 * Shared static SimpleDateFormat instances for an ISO-style timestamp with zone offset and for a
 * plain HH:mm:ss time.
 */
package util;

import java.text.SimpleDateFormat;

public final class DateFormats {
    public static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public static SimpleDateFormat timeFormat;

    static {
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz");
    }
}
