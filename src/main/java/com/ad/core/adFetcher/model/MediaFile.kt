/*
 * Holds one media file's attributes in a mutable data class, where the three string fields default
 * to empty and every other attribute defaults to null when unset.
 */
package com.ad.core.adFetcher.model

data class MediaFile @JvmOverloads constructor(
    var value: String = "",
    var delivery: String = "",
    var type: String = "",
    var width: Int? = null,
    var height: Int? = null,
    var codec: String? = null,
    var id: String? = null,
    var bitrate: Int? = null,
    var minBitrate: Int? = null,
    var maxBitrate: Int? = null,
    var scalable: Boolean? = null,
    var maintainAspectRatio: Boolean? = null,
    var apiFramework: String? = null,
    var fileSize: Int? = null,
    var mediaType: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
