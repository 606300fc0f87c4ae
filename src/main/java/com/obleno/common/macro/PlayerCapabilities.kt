package com.obleno.common.macro

/**
 * VAST 4.1 [PLAYERCAPABILITIES] values.
 */
enum class PlayerCapabilities(val rawValue: String) {
    SKIP("skip"),
    MUTE("mute"),
    AUTOPLAY("autoplay"),
    MUTED_AUTOPLAY("mautoplay"),
    FULLSCREEN("fullscreen"),
    ICON("icon")
}
