/*
 * Holds a video ad's click data: an optional click-through, lists of click-tracking and
 * custom-click entries, and the raw XML text, with equality and hashing over all four fields.
 */
package com.ad.core.adFetcher.model

data class VideoClicks @JvmOverloads constructor(
    var clickThrough: ClickThrough? = null,
    var clickTrackingList: MutableList<ClickTracking>? = null,
    var customClicks: MutableList<CustomClick>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface {
    override fun toString(): String {
        return "VideoClicks(clickThrough=$clickThrough, clickTrackingList=$clickTrackingList, customClicks=$customClicks, xmlString=$xmlString)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoClicks) return false
        if (clickThrough != other.clickThrough) return false
        if (clickTrackingList != other.clickTrackingList) return false
        if (customClicks != other.customClicks) return false
        if (xmlString != other.xmlString) return false
        return true
    }

    override fun hashCode(): Int {
        var result = clickThrough?.hashCode() ?: 0
        // A null list hashes as 0 but an empty list as 1, so null and empty stay distinct, as in
        // equals.
        result = 31 * result + (clickTrackingList?.hashCode() ?: 0)
        result = 31 * result + (customClicks?.hashCode() ?: 0)
        result = 31 * result + (xmlString?.hashCode() ?: 0)
        return result
    }
}
