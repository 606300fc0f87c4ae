package com.welredor.android.metrics

/** The SDK's metrics sender: metrics.rx.MetricChunkRunnable hands it one chunk at a time. */
class MetricsSender(@JvmField val api: MetricsApi)
