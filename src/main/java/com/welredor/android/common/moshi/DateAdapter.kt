package com.welredor.android.common.moshi

import java.time.OffsetDateTime
import java.util.Date

/** Dates of the engine's events, in ISO-8601 form with an offset (e.g. 2024-05-01T10:00:00.000Z). */
object DateAdapter {
    /** The date of an ISO-8601 string, or null when it is not one. */
    @JvmStatic
    fun fromDateString(date: String): Date? =
        runCatching { Date.from(OffsetDateTime.parse(date).toInstant()) }.getOrNull()
}
