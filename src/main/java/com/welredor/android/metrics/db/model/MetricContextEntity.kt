package com.welredor.android.metrics.db.model

/** What a chunk of metrics was measured in: the SDK and app versions and the device's platform. */
class MetricContextEntity(
    @JvmField val sdkVersion: String,
    @JvmField val appVersion: String,
    @JvmField val platform: String,
)
