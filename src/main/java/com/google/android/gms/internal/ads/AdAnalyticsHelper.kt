package com.google.android.gms.internal.ads

import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdData
import com.ad.core.module.AdDataForModules
import com.ad.core.module.AdBaseManagerForModules
import com.google.gson.Gson
import mercury.events.LifecycleEvent

/**
 * The audio-ad SDK's analytics helper (its own code, not part of any library).
 */
object AdAnalyticsHelper {

    /**
     * The default parameters of an analytics event about [adBaseManager] and [ad]: which manager,
     * which ad of how many, and the ad's id, type, media URL and duration.
     */
    @JvmStatic
    fun defaultParams(adBaseManager: AdBaseManager?, ad: AdData?, extra: Any?): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        adBaseManager?.let { manager ->
            params["adManagerType"] = manager.javaClass.simpleName
            params["adCount"] = manager.ads.size.toString()
            (manager as? AdBaseManagerForModules)?.analyticsLifecycle?.id?.let { params["lifecycleId"] = it }
            ad?.let { params["adIndex"] = manager.ads.indexOf(it).toString() }
        }
        ad?.let {
            it.id?.let { id -> params["adId"] = id }
            it.mediaUrlString?.let { url -> params["mediaUrl"] = url }
            it.duration?.let { duration -> params["adDuration"] = duration.toString() }
            params["adFormat"] = it.adFormat.name
            (it as? AdDataForModules)?.let { adData -> params["adType"] = adData.apparentAdType().rawValue }
        }
        extra?.let { params["extra"] = it.toString() }
        return params
    }

    /** The Mercury payload of [event]: the event as JSON. */
    @JvmStatic
    fun mercuryPayload(event: LifecycleEvent): String = Gson().toJson(event)
}
