package com.ad.core.adFetcher.model

data class Impression @JvmOverloads constructor(
    var value: String = "",
    var id: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
