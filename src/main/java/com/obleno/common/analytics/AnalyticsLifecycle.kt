package com.obleno.common.analytics

import java.util.UUID

/**
 * Ties the analytics events of one ad request and what it plays together under one id.
 */
data class AnalyticsLifecycle @JvmOverloads constructor(
    val customData: AnalyticsCustomData? = null,
    val id: String = UUID.randomUUID().toString()
)
