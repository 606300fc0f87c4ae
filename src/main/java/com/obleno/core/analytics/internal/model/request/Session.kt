/*
 * Holds an event's session: Id is required, while the duration and the start and stop timestamps
 * are optional and default to null.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Session(
        @Json(name = "Id") val id: String,
        @Json(name = "Duration") val duration: Long? = null,
        @Json(name = "StartTimestamp") val startTimestamp: String? = null,
        @Json(name = "StopTimestamp") val stopTimestamp: String? = null,
)
