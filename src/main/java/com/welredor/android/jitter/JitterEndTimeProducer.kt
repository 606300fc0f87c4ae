/*
 * Computes an absolute end time in milliseconds: the configured jitter seconds converted to
 * milliseconds, passed through the distributor and added to the current time. The call blocks
 * until the first emission; a timeout of GET_JITTER_TIMEOUT_MS or any error is reported and
 * treated as zero jitter.
 */
package com.welredor.android.jitter

import io.reactivex.Scheduler

import errorreporting.ErrorReporter

import java.util.concurrent.TimeUnit

import wh.ConfigProvider

internal class JitterEndTimeProducer(
    private val configProvider: ConfigProvider,
    private val scheduler: Scheduler,
    private val errorReporter: ErrorReporter,
    private val jitterDistributor: (rangeInMs: Long) -> Long,
    private val getCurrentTime: () -> Long
) {

    fun getJitterEndTimeInMs(): Long {
        // For example, 30 seconds becomes 30000 ms; if the distributor returns 12000 and the time
        // is 1000000, the result is 1012000. An empty stream yields 0.
        return configProvider.configuration()
            .map { config -> TimeUnit.MILLISECONDS.convert(config.jitterTimeInSeconds, TimeUnit.SECONDS) } // this is returned in seconds in SDK configuration
            .map { jitterDistributor(it) }
            .timeout(GET_JITTER_TIMEOUT_MS, TimeUnit.MILLISECONDS, scheduler)
            .doOnError { e -> errorReporter.report("Error getting jitter value", e) }
            .onErrorReturn { 0L }
            .map { jitterTimeInMs: Long ->
                return@map getCurrentTime.invoke() + jitterTimeInMs
            }
            .subscribeOn(scheduler)
            .blockingFirst(0L)
    }

    companion object {
        private const val GET_JITTER_TIMEOUT_MS = 5000L
    }
}
