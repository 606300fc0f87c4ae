package com.obleno.core.zc.model

/**
 * The SDK's remote configuration: each module's configuration by module id, and the analytics part.
 */
data class ZCConfig(val modules: Map<String, Any> = emptyMap(), val analytics: ZCAnalytics? = null)
