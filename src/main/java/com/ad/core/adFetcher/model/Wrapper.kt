package com.ad.core.adFetcher.model

/**
 * VAST element "Wrapper": points at the next VAST document and adds its own reporting URLs.
 */
data class Wrapper @JvmOverloads constructor(
    var adSystem: AdSystem? = null,
    var vastAdTagURI: String? = null,
    var followAdditionalWrappers: Boolean? = null,
    var allowMultipleAds: Boolean? = null,
    var fallbackOnNoAd: Boolean? = null,
    var pricing: Pricing? = null,
    var errors: List<String>? = null,
    var impressions: List<Impression>? = null,
    var viewableImpression: ViewableImpression? = null,
    var adVerifications: List<Verification>? = null,
    var blockedAdCategories: List<BlockedAdCategories>? = null,
    var creatives: MutableList<Creative>? = null,
    var extensions: List<VastExtension>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
