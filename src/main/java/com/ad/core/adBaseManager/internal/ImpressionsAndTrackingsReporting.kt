/*
 * Sends ad reporting pings and logs matching ADREP analytics events for errors, impressions, no-ad
 * responses, tracking events and clicks. Each report draws on two sources. The ad's own URLs are
 * fired only when shouldFire is true, and each is followed by a fire-* analytics event. Extra URLs
 * come from the adapter returned by adBaseManagerAdapter?.get() and are fired whenever that
 * adapter is present. URLs go out through UrlEventDispatcher, expanded against either a
 * MacroContext carrying a VAST error code or the manager itself. The only shared state is the list
 * of ads whose impressions were reported, which limits impression reporting to once per ad until
 * cleanup() empties it.
 */
package com.ad.core.adBaseManager.internal

import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.macro.MacroContext
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.macro.VASTErrorCode
import com.google.android.gms.internal.ads.AdAnalyticsHelper

class ImpressionsAndTrackingsReporting {

    /**
     * Ads already passed to reportImpressions; lookups use the ads' equality, and the list only
     * grows until cleanup().
     */
    internal val adsWithImpressionsFired = mutableListOf<AdDataForModules>()

    internal fun reportErrors(
        adBaseManagerForModules: AdBaseManagerForModules,
        ad: AdDataForModules,
        vastErrorCode: VASTErrorCode?,
        shouldFire: Boolean
    ) {
        // A null code falls back to GENERAL_LINEAR_ERROR, and this one context expands both the
        // ad's error URLs and the adapter's.
        val errorCode = vastErrorCode ?: VASTErrorCode.GENERAL_LINEAR_ERROR
        val macroContext = MacroContext(errorCode = errorCode)

        if (shouldFire) {
            // One fire-error analytics event is logged per URL, so an ad with no error URLs logs
            // nothing here.
            ad.errorUrlStrings.forEach { urlString ->
                UrlEventDispatcher.fireWithMacroExpansion(urlString, macroContext, null)
                val analyticsCustomData = mutableMapOf<String, Any>()
                analyticsCustomData.putAll(AdAnalyticsHelper.defaultParams(adBaseManagerForModules, ad, null))
                val analyticsEvent = AnalyticsEvent(id = "fire-error", category = "ADREP", level = AnalyticsCollector.Level.INFO, params = analyticsCustomData, customParams = adBaseManagerForModules.analyticsLifecycle?.customData?.params?.toMutableMap())
                AdSDK.analytics?.log(analyticsEvent)
            }
        }

        // Adapter error URLs are fired even when shouldFire is false; with no adapter this step
        // does nothing.
        val adBaseManagerAdapter: AdBaseManagerAdapter? = adBaseManagerForModules.adBaseManagerAdapter?.get()
        adBaseManagerAdapter?.urlsForError(errorCode, adBaseManagerForModules, ad)
            ?.forEach { urlString ->
                UrlEventDispatcher.fireWithMacroExpansion(urlString, macroContext, null)
            }
    }

    internal fun reportImpressions(
        adBaseManagerForModules: AdBaseManagerForModules,
        ad: AdDataForModules,
        shouldFire: Boolean
    ) {
        // The ad is recorded before anything fires, so a repeat call skips firing, logging and the
        // adapter entirely, even if the first call had shouldFire false.
        if (!(ad in adsWithImpressionsFired)) {
            adsWithImpressionsFired.add(ad)

            if (shouldFire) {
                // Each impression's value is the URL; macros expand against the manager, and one
                // fire-impression event follows each URL.
                ad.impressions().forEach {
                    fireUrl(it.value, adBaseManagerForModules)
                    val analyticsCustomData = mutableMapOf<String, Any>()
                    analyticsCustomData.putAll(AdAnalyticsHelper.defaultParams(adBaseManagerForModules, ad, null))
                    val analyticsEvent = AnalyticsEvent(id = "fire-impression", category = "ADREP", level = AnalyticsCollector.Level.INFO, params = analyticsCustomData, customParams = adBaseManagerForModules.analyticsLifecycle?.customData?.params?.toMutableMap() )
                    AdSDK.analytics?.log(analyticsEvent)
                }
            }

            // trigger-impression is logged once per new ad whatever shouldFire is.
            val analyticsTriggerCustomData = mutableMapOf<String, Any>()
            analyticsTriggerCustomData.putAll(AdAnalyticsHelper.defaultParams(adBaseManagerForModules, ad, null))

            // If the impressions have not been fired - fire them.
            val triggerEvent = AnalyticsEvent(id = "trigger-impression", category = "ADREP", level = AnalyticsCollector.Level.INFO, params = analyticsTriggerCustomData, customParams = adBaseManagerForModules.analyticsLifecycle?.customData?.params?.toMutableMap())
            AdSDK.analytics?.log(triggerEvent)

            // Adapter impression URLs fire only on the first report for the ad, independent of
            // shouldFire.
            adBaseManagerForModules.adBaseManagerAdapter?.get()?.urlsForImpression(adBaseManagerForModules, ad)
                ?.forEach { urlString -> fireUrl(urlString, adBaseManagerForModules) }
        }
    }

    /**
     * Reports a no-ad outcome for one URL; there is no ad here, so the analytics default params
     * get null for it.
     */
    internal fun reportNoAdUrls(
        adBaseManagerForModules: AdBaseManagerForModules,
        urlString: String,
        shouldFire: Boolean
    ) {
        if (shouldFire) {
            // This URL is fired as given, with no macro expansion, and its analytics event is
            // logged at ERROR level with the URL under noAdUrl.
            UrlEventDispatcher.fireWithoutMacroExpansion(urlString, null)
            val customData = mutableMapOf<String, Any>()
            customData.putAll(AdAnalyticsHelper.defaultParams(adBaseManagerForModules, null, null))
            customData["noAdUrl"] = urlString
            val analyticsEvent = AnalyticsEvent(id = "fire-no-ad", category = "ADREP", params = customData, customParams = adBaseManagerForModules.analyticsLifecycle?.customData?.params?.toMutableMap(), level = AnalyticsCollector.Level.ERROR)
            AdSDK.analytics?.log(analyticsEvent)
        }

        // Adapter URLs, by contrast, are expanded with NO_VAST_RESPONSE_AFTER_WRAPPER as the error
        // code and fire regardless of shouldFire.
        adBaseManagerForModules.adBaseManagerAdapter?.get()?.urlsForNoAd(adBaseManagerForModules, urlString)
            ?.forEach { adapterUrlString ->
                UrlEventDispatcher.fireWithMacroExpansion(
                    adapterUrlString,
                    MacroContext(errorCode = VASTErrorCode.NO_VAST_RESPONSE_AFTER_WRAPPER),
                    null
                )
            }
    }

    /**
     * Shared by impression, tracking and click reports: macros expand against the manager rather
     * than a MacroContext built here.
     */
    private fun fireUrl(urlString: String, adBaseManager: AdBaseManagerForModules) {
        UrlEventDispatcher.fireWithMacroExpansion(
            urlString,
            adBaseManager,
            null
        )
    }

    /**
     * Logs a "trigger-vast-event" analytics event for the given event and metric type.
     */
    private fun triggerVastEvent(
        adBaseManager: AdBaseManagerForModules,
        ad: AdDataForModules?,
        event: Tracking.EventType,
        metricType: Tracking.MetricType
    ) {
        // event holds the type's string form and metricType its raw value, added on top of the
        // default params.
        val customData = mutableMapOf<String, Any>()
        customData.putAll(AdAnalyticsHelper.defaultParams(adBaseManager, ad, null))
        customData["event"] = event.toStringValue()
        customData["metricType"] = metricType.rawValue
        val analyticsEvent = AnalyticsEvent(
            id = "trigger-vast-event",
            category = "ADREP",
            level = AnalyticsCollector.Level.INFO,
            params = customData,
            customParams = adBaseManager.analyticsLifecycle?.customData?.params?.toMutableMap())
        AdSDK.analytics?.log(analyticsEvent)
    }

    /**
     * After clearing, every ad counts as new, so a later reportImpressions call fires its
     * impressions again.
     */
    internal fun cleanup() {
        adsWithImpressionsFired.clear()
    }

    /**
     * Position reports: the position maps to a tracking event type, and linear-ad metrics are
     * always used.
     */
    internal fun reportTrackings(
        adBaseManagerForModules: AdBaseManagerForModules,
        ad: AdDataForModules,
        adDuration: Double,
        position: AdEvent.Type.Position,
        shouldFire: Boolean)
    {
        val eventType = position.toTrackingEvent()

        if (shouldFire) {
            var trackings = ad.trackingEvents(eventType, Tracking.MetricType.LINEAR_AD_METRIC)
            // Progress keeps only trackings whose offset, as a fraction of the ad, equals
            // position.position exactly: a Time offset of 15 in a 30 long ad gives 0.5, and a
            // Percent offset of 25 gives 0.25.
            if (position is AdEvent.Type.Position.Progress) {
                // filter trackings according to this progress type
                trackings = trackings.filter { tracking ->
                    val offsetType = tracking.offsetType()
                    // Offsets of any other type never match a progress position.
                    when {
                        // A duration of 0 or less rejects every Time offset instead of dividing by
                        // it.
                        offsetType is Tracking.OffsetType.Time -> {
                            adDuration > 0 && offsetType.value / adDuration == position.position.toDouble()
                        }
                        offsetType is Tracking.OffsetType.Percent -> {
                            offsetType.value / 100 == position.position.toDouble()
                        }
                        else -> false
                    }
                }
            }
            // Each kept tracking fires its URL and logs fire-tracking carrying the tracking's
            // event name.
            trackings.forEach { tracking ->
                fireUrl(tracking.value, adBaseManagerForModules)
                fireTrackingEvent(adBaseManagerForModules, ad, tracking.event)
            }
        }

        // Fire an event for the Event Trigger that was, well... triggered! :D
        triggerVastEvent(adBaseManagerForModules, ad, eventType, Tracking.MetricType.LINEAR_AD_METRIC)

        // trigger-vast-event is logged above even when shouldFire is false or no tracking matched;
        // adapter tracking URLs likewise fire regardless of shouldFire.
        adBaseManagerForModules.adBaseManagerAdapter?.get()?.urlsForTracking(
            eventType,
            adBaseManagerForModules,
            ad
        )
            ?.forEach { urlString -> fireUrl(urlString, adBaseManagerForModules) }
    }

    internal fun reportTrackings(
        adBaseManagerForModules: AdBaseManagerForModules,
        ad: AdDataForModules,
        adDuration: Double,
        state: AdEvent.Type.State,
        shouldFire: Boolean)
    {
        // States without a tracking event type return here, skipping analytics and adapter URLs
        // too.
        val eventType = state.toTrackingEvent() ?: return

        if (shouldFire) {
            // State trackings are not filtered by offset; every tracking of the type fires.
            val trackings = ad.trackingEvents(eventType, Tracking.MetricType.LINEAR_AD_METRIC)
            trackings.forEach { tracking ->
                fireUrl(tracking.value, adBaseManagerForModules)
                fireTrackingEvent(adBaseManagerForModules, ad, tracking.event)
            }
        }

        // Fire an event for the Event Trigger that was, well... triggered! :D
        triggerVastEvent(adBaseManagerForModules, ad, eventType, Tracking.MetricType.LINEAR_AD_METRIC)

        adBaseManagerForModules.adBaseManagerAdapter?.get()?.urlsForTracking(
            eventType,
            adBaseManagerForModules,
            ad
        )
            ?.forEach { urlString -> fireUrl(urlString, adBaseManagerForModules) }
    }

    /**
     * The caller supplies event and metric types directly, so no position mapping or offset
     * filtering happens.
     */
    internal fun reportTrackings(
        adBaseManagerForModules: AdBaseManagerForModules,
        ad: AdDataForModules,
        adDuration: Double,
        eventType: Tracking.EventType,
        metricType: Tracking.MetricType,
        shouldFire: Boolean
    ) {
        if (shouldFire) {
            val trackings = ad.trackingEvents(eventType, metricType)
            trackings.forEach { tracking ->
                fireUrl(tracking.value, adBaseManagerForModules)
                fireTrackingEvent(adBaseManagerForModules, ad, tracking.event)
            }
        }

        // Fire an event for the Event Trigger that was, well... triggered! :D
        triggerVastEvent(adBaseManagerForModules, ad, eventType, metricType)

        // As in the other overloads, the trigger event and adapter URLs do not depend on
        // shouldFire.
        adBaseManagerForModules.adBaseManagerAdapter?.get()?.urlsForTracking(
            eventType,
            adBaseManagerForModules,
            ad
        )
        ?.forEach { urlString -> fireUrl(urlString, adBaseManagerForModules) }
    }

    // Special reporters for clicks

    internal fun reportVideoClickUrls(adBaseManagerForModules: AdBaseManagerForModules, ad: AdDataForModules) {
        // Click reports fire only adapter URLs, with no shouldFire flag and no analytics event.
        adBaseManagerForModules.adBaseManagerAdapter?.get()?.urlsForVideoClickTracking(adBaseManagerForModules, ad)
            ?.forEach { urlString -> fireUrl(urlString, adBaseManagerForModules) }
    }

    /**
     * Same as video clicks, but asks the adapter for companion click URLs.
     */
    internal fun reportCompanionClickUrls(adBaseManagerForModules: AdBaseManagerForModules, ad: AdDataForModules) {
        adBaseManagerForModules.adBaseManagerAdapter?.get()?.urlsForCompanionClickTracking(
            adBaseManagerForModules,
            ad
        )
            ?.forEach { urlString -> fireUrl(urlString, adBaseManagerForModules) }
    }

    /**
     * Logs one fire-tracking event; the event key is added only when the tracking's event name is
     * non-null.
     */
    private fun fireTrackingEvent(
        adBaseManager: AdBaseManagerForModules,
        ad: AdDataForModules?,
        event: String?)
    {
        val customData = mutableMapOf<String, Any>()
        customData.putAll(AdAnalyticsHelper.defaultParams(adBaseManager, ad, null))
        event?.let { customData.put("event", it) }
        val analyticsEvent = AnalyticsEvent(id = "fire-tracking", category = "ADREP", level = AnalyticsCollector.Level.INFO, params = customData, customParams = adBaseManager.analyticsLifecycle?.customData?.params?.toMutableMap())
        AdSDK.analytics?.log(analyticsEvent)
    }
}
