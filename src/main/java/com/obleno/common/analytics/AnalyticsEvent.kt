package com.obleno.common.analytics

import com.squareup.moshi.JsonClass

/**
 * One analytics event: its id, category (the SDK part that sends it), level and parameters.
 */
@JsonClass(generateAdapter = true)
data class AnalyticsEvent @JvmOverloads constructor(
    val id: String,
    val category: String,
    val level: AnalyticsCollector.Level = AnalyticsCollector.Level.INFO,
    val params: Map<String, Any?>,
    val customParams: Map<String, Any?>? = null
)
