package com.welredor.android.metrics

import com.welredor.android.event.SessionIdProviderImpl
import errorreporting.ErrorReporter

/**
 * Keeps the SDK's metrics with the session they were taken in and the time; metrics.rx.MetricPersistRunnable
 * keeps each one that passes the sampling check while fewer than the configured number wait.
 */
class MetricTrackerImpl(
    @JvmField val store: MetricStore,
    @JvmField val sessions: SessionIdProviderImpl,
    @JvmField val errorReporter: ErrorReporter,
    @JvmField val clock: () -> Long,
)
