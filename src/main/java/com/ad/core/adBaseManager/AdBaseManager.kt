package com.ad.core.adBaseManager

import com.obleno.common.AdPlayer
import com.obleno.common.analytics.AnalyticsCustomData

/**
 * What every ad manager (client-side, stream ad break, podcast) offers its integrator.
 */
interface AdBaseManager {
    val ads: List<AdData>
    val currentTime: Double
    val adPlayer: AdPlayer?
    val analyticsCustomData: AnalyticsCustomData?

    fun setAdapter(adapter: AdBaseManagerAdapter)
    fun setAnalyticsCustomData(analyticsCustomData: AnalyticsCustomData?)
    fun setListener(listener: AdBaseManagerListener)
    fun skipAd()
}
