package com.obleno.obfuscated.deviceinfo

import com.ad.core.AdvertisementSettings
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent
import com.ad.core.module.ModuleManager
import com.obleno.datacollector.config.ConfigDataCollector
import java.util.concurrent.atomic.AtomicReference
import profile.ProfileJsonSerializer

/**
 * Runs the data collectors: uploads the device profile once, samples motion (DynamicCollector),
 * and polls the device state outside ad breaks, switching to the ad-break phase (with the playing
 * ad) while ads play.
 */
class AdBreakCollector : ModuleConnector {

    enum class CollectionPhase { OUTSIDE_AD_BREAK, AD_BREAK }

    /** Replacing the polling collector stops the one it replaces. */
    var pollingCollector: PollingCollector? = null
        set(value) {
            field?.setRunning(false)
            field = value
        }

    private val dynamicCollector = DynamicCollector()

    internal fun start(config: ConfigDataCollector, onComplete: (() -> Unit)?) {
        config.baseURL?.let { url ->
            val endpoint = AtomicReference<String?>(if (url.endsWith("/")) url else "$url/")
            AdvertisementSettings.getAdvertisingSettings(ProfileUploadLauncher(endpoint, ProfileJsonSerializer(config.endpoints.polling), IgnoreResultCallback))
        }
        AdvertisementSettings.getAdvertisingSettings(CollectorStartCallback(this, onComplete))
        ModuleManager.add(this)
    }

    internal fun stop() {
        ModuleManager.remove(this)
        pollingCollector = null
    }

    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {}

    override fun onEventReceived(event: ModuleEvent) {
        when (event.type) {
            AdEvent.Type.State.DidStartPlaying -> event.ad?.let { ad ->
                AdvertisementSettings.getAdvertisingSettings { listenerId, limitAdTracking ->
                    pollingCollector = PollingCollector(ad, listenerId, limitAdTracking, CollectionPhase.AD_BREAK)
                    onCollectorChanged(this)
                }
            }
            AdEvent.Type.State.AllAdsCompleted ->
                AdvertisementSettings.getAdvertisingSettings(CollectorStartCallback(this, null))
            else -> {}
        }
    }

    companion object {
        /** The collector's current polling collector starts polling at its phase's interval. */
        fun onCollectorChanged(collector: AdBreakCollector) {
            collector.pollingCollector?.setRunning(true)
        }
    }
}
