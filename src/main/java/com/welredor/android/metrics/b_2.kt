package com.welredor.android.metrics

/** The SDK's metrics sender: metrics.rx.MetricChunkRunnable hands it one chunk at a time. */
class b_2(@JvmField val api: MetricsApi)
