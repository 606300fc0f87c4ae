package app.analytics.util;

import java.util.concurrent.TimeUnit;

/**
 * Time based constants.
 */
public final class TimeConstants {

    public static final int SMALL_THRESHOLD = Math.round(1500f);

    public static final int LARGE_THRESHOLD = Math.round(15000f);

    /**
     * 90 days expressed in milliseconds: 90 * 24 * 3600 * 1000 = 7,776,000,000, which needs a long
     * rather than an int.
     */
    public static final long NINETY_DAYS_MILLIS = TimeUnit.MILLISECONDS.convert(90, TimeUnit.DAYS);

    public static final long ONE_HOUR_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);

    /** Level of the SDK's diagnostic log lines (android.util.Log levels). */
    public static final int LOG_LEVEL = android.util.Log.WARN;

    static {
        // results unused
        TimeUnit.MILLISECONDS.convert(21, TimeUnit.DAYS);
        TimeUnit.MILLISECONDS.convert(84, TimeUnit.DAYS);
    }
}
