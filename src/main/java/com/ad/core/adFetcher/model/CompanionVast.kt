package com.ad.core.adFetcher.model

/**
 * VAST element "Companion".
 */
data class CompanionVast @JvmOverloads constructor(
    var id: String? = null,
    var width: Int? = null,
    var height: Int? = null,
    var assetWidth: Int? = null,
    var assetHeight: Int? = null,
    var adSlotId: String? = null,
    var apiFramework: String? = null,
    var htmlResources: List<String>? = null,
    var iFrameResources: List<String>? = null,
    var staticResources: List<StaticResource>? = null,
    var adParameters: AdParameters? = null,
    var altText: String? = null,
    var companionClickThrough: String? = null,
    var companionClickTracking: List<String>? = null,
    var trackingEvents: List<Tracking>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
