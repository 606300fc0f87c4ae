package com.obleno.core.zc.model

import com.obleno.common.analytics.AnalyticsCollector

/**
 * The analytics part of the remote configuration: the level events must pass, each category's own
 * level and excluded event ids, and each connector's settings by connector name (e.g. "pinpoint").
 */
data class ZCAnalytics(
    val defaultLevel: AnalyticsCollector.Level = AnalyticsCollector.Level.INFO,
    val categories: Map<String, Category> = emptyMap(),
    val connectors: Map<String, Connector> = emptyMap()
) {
    data class Category(
        val level: AnalyticsCollector.Level? = null,
        val excludeIds: List<String> = emptyList()
    )

    data class Connector(
        val batchSize: Int? = null,
        val minimumSendInterval: Double? = null,
        val projectId: String? = null,
        val accessKey: String? = null,
        val secretAccessKey: String? = null,
        val region: String? = null
    )
}
