package com.ad.core.adFetcher.model

data class Creative @JvmOverloads constructor(
    var id: String? = null,
    var adId: String? = null,
    var sequence: Int? = null,
    var apiFramework: String? = null,
    var universalAdId: UniversalAdId? = null,
    var linear: Linear? = null,
    var companionAds: CompanionAds? = null,
    var creativeExtensions: List<CreativeExtension>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
