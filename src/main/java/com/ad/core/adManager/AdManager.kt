package com.ad.core.adManager

import com.ad.core.adBaseManager.AdBaseManager

/**
 * A client-side ad manager: it prepares and plays the ads of one ad request.
 */
interface AdManager : AdBaseManager {
    var adManagerSettings: AdManagerSettings?

    fun prepare()
    fun play()
    fun pause()
    fun resume()
    fun reset()
    fun checkVolume()
    fun setListener(listener: AdManagerListener)
}
