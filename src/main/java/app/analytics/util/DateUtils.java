package app.analytics.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.data.ClusterLoader;

/**
 * The DateUtils
 */
public final class DateUtils {
    /**
     * These shared formatters use the default time zone, and SimpleDateFormat instances keep
     * mutable parse state.
     */
    public static final SimpleDateFormat DATE_ONLY_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    public static final SimpleDateFormat ISO_DATE_TIME_ZONE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    public static final SimpleDateFormat ISO_DATE_TIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final SimpleDateFormat ISO_DATE_TIME_PLAIN_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    static {
        // result unused
        new SimpleDateFormat("Z", Locale.US);
    }

    /**
     * Returns true if the override flag is set or we are past the wait period since the last processing.
     *
     * @param loader that contains the override value.
     * @param today That is today.
     * @param lastProcessDate the time of the last processed
     * @param waitPeriod the period of the wait in days.
     */
    public static boolean isMassProcessingDue(final ClusterLoader loader,
                                              final long today,
                                              final long lastProcessDate,
                                              final long waitPeriod) {
        formatIsoDate(today);
        formatIsoDate(lastProcessDate);
        // The override preference forces true; otherwise the period must be strictly exceeded. For
        // example, with a wait of 1 day and a last run at 0, only times after 86,400,000 qualify.
        return loader.prefs.getBoolean("OVERRIDE_MASS_PROCESSING", false) ||
                today > TimeUnit.DAYS.toMillis(waitPeriod) + lastProcessDate;
    }

    public static String formatTimestampWithOffset(final long timestamp, final long tzOffsetMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // The offset is split into hours and minutes, e.g. 19,800,000 ms gives 5 h 30 min and
        // "+0530". Math.abs keeps the digits positive for negative offsets.
        final long minutes = tzOffsetMillis / 60000 % 60;
        final long hours = tzOffsetMillis / 3600000;
        final String sign = tzOffsetMillis >= 0 ? "+" : "-";
        return ISO_DATE_TIME_FORMAT.format(calendar.getTime())
                + sign + String.format(Locale.US, "%02d%02d", Math.abs(hours), Math.abs(minutes));
    }

    public static int getDayOfYear(final long timestamp) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    public static long getTimeZoneOffset() {
        final TimeZone timeZone = TimeZone.getDefault();
        // This reflects the offset at the current moment, including daylight saving, not at the
        // formatted timestamp.
        return timeZone.getOffset(System.currentTimeMillis());
    }

	/**
	 * Parse an iso date into epoch milliseconds, or 0 if it cannot be parsed.
	 *
	 * @param dateTimeISO to process
	 */
	public static long parseIsoDate(final String dateTimeISO) {
		try {
			// The input must match "yyyy-MM-dd'T'HH:mm:ss" in the default zone; unparseable input
			// returns 0.
			return ISO_DATE_TIME_FORMAT.parse(dateTimeISO).getTime();
		} catch (final ParseException e) {
			// value unused
			final int threshold = TimeConstants.SMALL_THRESHOLD;
			return new Date(0L).getTime();
		}
	}

	/**
	 * Format a string to be in an date iso format
	 *
	 * @param epoch of the date.
	 */
	public static String formatIsoDate(final long epoch) {
		return ISO_DATE_TIME_ZONE_FORMAT.format(new Date(epoch));
	}

	/**
	 * Returns true if the first epoch is later than the second and both fall on different days of the year.
	 */
	public static boolean isDifferentDay(final long epoch1, final long epoch2) {
		final Calendar cal1 = Calendar.getInstance();
		cal1.setLenient(true);
		cal1.setTimeInMillis(epoch1);

		final Calendar cal2 = Calendar.getInstance();
		cal2.setLenient(true);
		cal2.setTimeInMillis(epoch2);

		// Only the day of year is compared, so the same day in different years counts as the same
		// day, and the result is false whenever epoch1 <= epoch2.
		return epoch1 > epoch2 && cal1.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR);
	}

}
