package com.ad.core.module

import com.ad.core.adBaseManager.AdData
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.Impression
import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.adFetcher.model.Verification
import com.ad.core.cache.AssetQuality
import com.ad.core.companion.CompanionResourceType

/**
[AdDataForModules] is an **AdModuleSdk** modules only interface that contains data from VAST or custom integration which is needed for your custom modules.
 */
 interface AdDataForModules : AdData {

    val selectedCompanionVast: CompanionVast?
    val selectedCreativeForCompanion: Creative?
    val selectedMediaFile: MediaFile?
    val selectedCreativeForMediaUrl: Creative?

    val allVastVerifications: List<Verification>

    /**
     * When this is null, apparentAdType() guesses the type from the click urls alone.
     */
    val inlineAd: Ad?

    // View and tracking
    /**
     The click through url string of the selected creative.
     */
    val videoClickThroughUrlString: String?
        get() = selectedCreativeForMediaUrl?.linear?.videoClicks?.clickThrough?.value

    /**
     All the click tracking url strings of this ad's hierarchy.
     */
    val allVideoClickTrackingUrlStrings: List<String>
        get() = mutableListOf<String>().apply {
            // Click tracking entries whose value is null are dropped rather than added as nulls.
            selectedCreativeForMediaUrl?.linear?.videoClicks?.clickTrackingList?.mapNotNull {
                it.value
            }?.let { listClicks ->
                addAll(listClicks)
            }

            // Wrapper click trackings follow the selected creative's own, and distinct() keeps the
            // first copy of a repeated url.
            wrapperAds?.forEach {
                it.wrapper?.creatives?.forEach {
                    it.linear?.videoClicks?.clickTrackingList?.mapNotNull {
                        it.value
                    }?.let { listClicks ->
                        addAll(listClicks)
                    }
                }
            }

        }.distinct()

    /**
     * Null is kept apart from an empty list so a caller can tell missing from none.
     */
    val errorUrlStrings: List<String>
    val adParametersString: String?
    val hasFoundCompanion: Boolean
    val hasFoundMediaFile: Boolean
    /**
     * Null or empty when the ad came without a wrapper chain; the click tracking getter then adds
     * only the selected creative's urls.
     */
    val wrapperAds: List<Ad>
    var assetQuality: AssetQuality

    val companionResource: String?
    val companionResourceType: CompanionResourceType?

    fun addAdCompanion(htmlData: String)
    fun impressions(): List<Impression>
    fun trackingEvents(
        type: Tracking.EventType,
        metricType: Tracking.MetricType
    ): List<Tracking>

    /**
     * Used together with mediaFiles(), which may be empty when the ad carries no playable file.
     */
    val isExtension: Boolean

    fun mediaFiles(): List<MediaFile>

    // Falls back to AUDIO when the ad has no video click through or click tracking urls
    fun apparentAdType(): Ad.AdType =
        inlineAd?.adTypeEnumValue()
            ?: if (videoClickThroughUrlString == null && allVideoClickTrackingUrlStrings.isEmpty()) Ad.AdType.AUDIO else Ad.AdType.VIDEO
}
