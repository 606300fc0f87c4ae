package com.google.android.gms.internal.ads;

import java.util.Date;

/**
 * The event store's converter of dates to the stored column value: milliseconds since the epoch,
 * null for no date.
 */
public final class DateConverter {
    private DateConverter() {
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date fromTimestamp(Long millis) {
        return millis == null ? null : new Date(millis);
    }
}
