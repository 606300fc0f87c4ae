package com.ad.core.adFetcher.model

/**
 * VAST element "InLine": the ad itself, with its creatives and reporting URLs.
 */
data class InLine @JvmOverloads constructor(
    var adSystem: AdSystem? = null,
    var adTitle: String? = null,
    var adServingId: String? = null,
    var advertiser: Advertiser? = null,
    var categories: List<Category>? = null,
    var description: String? = null,
    var pricing: Pricing? = null,
    var survey: Survey? = null,
    var errors: List<String>? = null,
    var impressions: List<Impression>? = null,
    var viewableImpression: ViewableImpression? = null,
    var adVerifications: List<Verification>? = null,
    var creatives: MutableList<Creative>? = null,
    var extensions: List<VastExtension>? = null,
    var expires: Int? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
