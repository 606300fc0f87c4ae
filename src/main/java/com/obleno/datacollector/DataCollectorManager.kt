package com.obleno.datacollector

import com.ad.core.AdSDK
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent

/** The data-collector module: its id in the remote config, and the analytics of its uploads. */
object DataCollectorManager {

    const val moduleId = "datacollector"

    fun analyticsLogStart(endpoint: String) {
        log("upload-start", AnalyticsCollector.Level.INFO, mapOf("endpoint" to endpoint))
    }

    fun analyticsLogFinish(endpoint: String) {
        log("upload-finish", AnalyticsCollector.Level.INFO, mapOf("endpoint" to endpoint))
    }

    fun analyticsLogError(error: SDKError.SDKErrorCode?, endpoint: String) {
        log("upload-error", AnalyticsCollector.Level.ERROR, mapOf("endpoint" to endpoint, "error" to error?.rawValue))
    }

    private fun log(id: String, level: AnalyticsCollector.Level, params: Map<String, Any?>) {
        AdSDK.analytics?.log(AnalyticsEvent(id, "DATA_COLLECTOR", level, params))
    }
}
