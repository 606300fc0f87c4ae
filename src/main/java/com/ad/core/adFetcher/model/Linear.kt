/*
 * Mutable linear-ad holder grouping media files, tracking events, clicks and icons, all null by
 * default.
 */
package com.ad.core.adFetcher.model

/**
 * With JvmOverloads, Java callers may pass any leading run of these arguments.
 */
data class Linear @JvmOverloads constructor(
    var skipoffset: String? = null,

    var duration: Double? = null,

    var mediaFiles: MediaFiles? = null,

    var adParameters: AdParameters? = null,

    var trackingEvents: List<Tracking>? = null,

    var videoClicks: VideoClicks? = null,

    var icons: List<VastIcon>? = null,

    override var xmlString: String? = null
): VastDataClassInterface
