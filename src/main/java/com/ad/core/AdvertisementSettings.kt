package com.ad.core

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.obleno.common.log.DefaultLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the advertising id and the limit-ad-tracking flag off the main thread and calls back on
 * the main thread.
 */
object AdvertisementSettings {

    fun getAdvertisingSettings(callback: (advertisingId: String?, limitAdTracking: Boolean) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val info = withContext(Dispatchers.IO) {
                try {
                    AdSDK.applicationContext?.let { AdvertisingIdClient.getAdvertisingIdInfo(it) }
                } catch (e: Exception) {
                    DefaultLogger.d("AdvertisementSettings", "advertising id not available: $e")
                    null
                }
            }
            // Without an id the user's choice is unknown, so tracking counts as limited.
            callback(info?.id, info?.isLimitAdTrackingEnabled ?: true)
        }
    }
}
