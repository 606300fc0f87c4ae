package com.obleno.datacollector.config

import com.ad.core.module.ModuleLifecycleConfig

/**
 * The data-collector module's remote config: whether it runs, the base URL its endpoints hang
 * under, and each endpoint's settings. The defaults collect nothing.
 */
data class ConfigDataCollector(
    override val enabled: Boolean = false,
    val baseURL: String? = null,
    val endpoints: Endpoints = Endpoints()
) : ModuleLifecycleConfig {
    data class Endpoints(val dynamic: ConfigDynamic = ConfigDynamic(), val polling: ConfigPolling = ConfigPolling())
}
