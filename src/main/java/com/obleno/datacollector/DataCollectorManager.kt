package com.obleno.datacollector

import com.ad.core.AdSDK
import com.ad.core.module.ModuleLifecycle
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.datacollector.config.ConfigDataCollector
import com.obleno.obfuscated.deviceinfo.AdBreakCollector

/**
 * The data-collector module: its id in the remote config, the collector it runs while enabled, and
 * the analytics of its uploads.
 */
object DataCollectorManager : ModuleLifecycle<ConfigDataCollector> {

    override val moduleId = "datacollector"

    override val configClass = ConfigDataCollector::class

    var transitionManager: TransitionManager? = null

    private var collector: AdBreakCollector? = null

    override fun validatedConfiguration(config: Any?) = config as? ConfigDataCollector ?: ConfigDataCollector()

    override fun defaultConfiguration() = ConfigDataCollector()

    /** Starts the collector once; a later call (each new remote config) only completes. */
    override fun initialize(config: ConfigDataCollector, completion: (() -> Unit)?) {
        if (collector == null) collector = AdBreakCollector().also { it.start(config, completion) } else completion?.invoke()
    }

    override fun uninitialize() {
        collector?.stop()
        collector = null
    }

    override fun activityOnDestroy() {}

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
