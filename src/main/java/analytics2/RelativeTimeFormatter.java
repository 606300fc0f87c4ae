/*
 * Turns a future timestamp into a coarse "N min", "N hours" or "N days" label. It returns null
 * when the time has passed, is less than a minute away, or is four or more days away.
 */
package analytics2;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class RelativeTimeFormatter {

    final static private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma", Locale.US);
    final static private SimpleDateFormat dayTimeFormat = new SimpleDateFormat("EEE 'at' h:mma", Locale.US);
    final static private SimpleDateFormat weekdayDateFormat = new SimpleDateFormat("EEE d MMM", Locale.US);
    final static private SimpleDateFormat noTimeDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
    final static private SimpleDateFormat radioDayTime = new SimpleDateFormat("EEE d MMM '/' ha", Locale.US);

    public static String formatTimeUntil(long timestamp) {
        // Timestamps in seconds are converted to milliseconds
        if (timestamp < (1000000000L * 1000L)) {
            // Anything below 10^12 is taken as seconds: 1,700,000,000 becomes 1,700,000,000,000
            // ms.
            timestamp *= 1000L;
        }

        long currentTimestamp = System.currentTimeMillis();

        if (timestamp < currentTimestamp || timestamp <= 0) return null;

        long delta = timestamp - currentTimestamp;
        if (delta < (1000L * 60))
            return null; // Don't show anything less than 1 mins
        else if (delta < (1000L * 60 * 60)) {
            // Integer division truncates: 150,000 ms is 2.5 minutes and gives "2 mins".
            delta /= 1000L * 60;
            if (delta == 1) return (delta + " min");
            return (delta + " mins");
        } else if (delta < (1000L * 60 * 60 * 24)) { // Less than 24 hrs
            delta /= 1000L * 60 * 60;
            if (delta == 1) return (delta + " hour");
            return (delta + " hours");
        } else if (delta < (1000L * 60 * 60 * 24 * 4)) { // Less than 4 days
            // 3.5 days truncates to "3 days"; exactly 4 days or more falls through to null.
            delta /= 1000L * 60 * 60 * 24;
            if (delta == 1) return (delta + " day");
            return (delta + " days");
        }

        return null;
    }
}
