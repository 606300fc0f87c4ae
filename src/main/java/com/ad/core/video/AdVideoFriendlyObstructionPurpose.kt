package com.ad.core.video

/**
 * Purpose of a [View] which is placed on top of a [AdVideoView] to covers partially or for whole video.
 */
enum class AdVideoFriendlyObstructionPurpose(val rawValue: Int, val stringValue: String) {
    /**
     * Media controls are used to control the playback of a media experience.
     */
    MEDIA_CONTROLS(1, "mediaControls"),

    /**
     * A close ad consists of any controls to close the ad.
     */
    CLOSE_AD(2, "closeAd"),

    /**
     * This view might not be in contact with the ad view but may be visible to the user. A popover notice or pop-up view can be described with a notVisible purpose type.
     */
    NOT_VISIBLE(3, "notVisible"),

    /**
     * Other will cover miscellaneous purposes.
     */
    OTHER(4, "other")
}
