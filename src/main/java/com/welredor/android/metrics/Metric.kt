package com.welredor.android.metrics

/** One measurement of the SDK's own work (a duration, a count), with its dimensions. */
class Metric(
    @JvmField val name: String,
    @JvmField val value: Double,
    @JvmField val dimensions: Map<String, String>,
)
