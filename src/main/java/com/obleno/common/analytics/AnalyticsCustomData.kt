package com.obleno.common.analytics

/**
 * Parameters the integrator adds to every analytics event of an ad manager.
 */
data class AnalyticsCustomData @JvmOverloads constructor(val params: Map<String, Any?> = emptyMap())
