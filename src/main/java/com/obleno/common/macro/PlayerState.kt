package com.obleno.common.macro

/**
 * VAST 4.1 [PLAYERSTATE] values.
 */
enum class PlayerState(val rawValue: String) {
    MUTED("muted"),
    AUTOPLAYED("autoplayed"),
    FULLSCREEN("fullscreen"),
    EXPANDED("expanded"),
    MINIMIZED("minimized"),
    PLAYING("playing"),
    FOREGROUND("foreground"),
    BACKGROUND("background")
}
