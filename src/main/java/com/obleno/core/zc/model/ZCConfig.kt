package com.obleno.core.zc.model

/**
 * The SDK's remote configuration: each module's configuration by module id.
 */
data class ZCConfig(val modules: Map<String, Any> = emptyMap())
