package com.ad.core.adFetcher.model

data class Mezzanine @JvmOverloads constructor(
    var value: String = "",
    var delivery: String? = null,
    var type: String? = null,
    var width: Int? = null,
    var height: Int? = null,
    var codec: String? = null,
    var id: String? = null,
    var fileSize: Int? = null,
    var mediaType: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
