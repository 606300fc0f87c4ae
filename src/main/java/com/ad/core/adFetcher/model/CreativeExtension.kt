package com.ad.core.adFetcher.model

data class CreativeExtension @JvmOverloads constructor(
    var type: String? = null,
    var value: String = "",
    override var xmlString: String? = null
) : VastDataClassInterface
