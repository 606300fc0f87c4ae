package com.welredor.android.metrics.db.model

/** One kept metric, waiting to be sent. */
class MetricEntity(
    @JvmField val primaryId: Int,
    @JvmField val secondaryId: Int,
    @JvmField val sessionId: String,
    @JvmField val name: String,
    @JvmField val value: Double,
    @JvmField val dimensions: Map<String, String>,
    @JvmField val time: Long,
)
