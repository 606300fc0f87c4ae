package com.google.android.gms.internal.ads;

import java.util.Date;

/**
 * The event store's converter of dates to the stored column value: milliseconds since the epoch,
 * null for no date.
 */
public final class bo_2 {
    private bo_2() {
    }

    public static Long e(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date f(Long millis) {
        return millis == null ? null : new Date(millis);
    }
}
