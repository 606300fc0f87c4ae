package com.ad.core.adFetcher.model

/**
 * VAST element "Icon" of a Linear creative.
 */
data class VastIcon @JvmOverloads constructor(
    var program: String? = null,
    var width: Int? = null,
    var height: Int? = null,
    var xPosition: String? = null,
    var yPosition: String? = null,
    var duration: Double? = null,
    var offset: Double? = null,
    var apiFramework: String? = null,
    var staticResources: List<StaticResource>? = null,
    var iFrameResources: List<String>? = null,
    var htmlResources: List<String>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
