package com.obleno.common.log

import android.util.Log

/**
 * The SDK's logger, on top of android.util.Log.
 */
object DefaultLogger {

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    /**
     * With [sendToAnalytics] the error is also logged to the SDK's analytics.
     */
    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable? = null, sendToAnalytics: Boolean = false) {
        Log.e(tag, message, throwable)
        if (sendToAnalytics) {
            com.ad.core.AdSDK.analytics?.log(
                com.obleno.common.analytics.AnalyticsEvent(
                    "sdk-error",
                    "LOGGER",
                    com.obleno.common.analytics.AnalyticsCollector.Level.ERROR,
                    mapOf("tag" to tag, "message" to message, "error" to throwable?.toString())
                )
            )
        }
    }
}
