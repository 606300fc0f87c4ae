package com.obleno.interactivead

/**
 * The interactive-ad settings the detectors read.
 */
object InteractivityManager {
    data class ConfigInteractiveAd(val maxMicOpen: Double = 10.0, val ignoreSilenceDuration: Boolean = false)

    var configInteractiveAd: ConfigInteractiveAd = ConfigInteractiveAd()
}
