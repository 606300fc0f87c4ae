package com.ad.core

import android.content.Context
import com.ad.core.adFetcher.model.Ad
import com.obleno.common.AdPlayer
import com.obleno.common.CommonContext
import com.obleno.common.analytics.AnalyticsCollector

/**
 * The SDK's shared state, filled when the SDK is initialised.
 */
object AdSDK {

    /**
     * What the integrator tells the SDK about its own content: the content player and the ad type
     * it asks for.
     */
    class IntegratorContext(val contentPlayer: AdPlayer?, val adType: Ad.AdType?)

    var applicationContext: Context? = null
        set(value) {
            field = value
            CommonContext.context = value
        }

    var analytics: AnalyticsCollector? = null

    val applicationName: String
        get() = applicationContext?.let { it.applicationInfo.loadLabel(it.packageManager).toString() } ?: ""

    var isInForeground: Boolean
        get() = CommonContext.isInForeground
        set(value) {
            CommonContext.isInForeground = value
        }

    var integratorContext: IntegratorContext? = null
}
