/*
 * Links the OmsdkModel to the ad core's module system and passes ad playback events to it as
 * tracking calls. On initialize the object builds one model and registers itself as the model's
 * listener. Only when the model reports that initialization has finished is the connector added to
 * ModuleManager. The connector then maps start, pause, resume, skip, quartile, complete and error
 * events onto model calls. The state shared across all of this is the nullable omsdkModel, the
 * initialized flag and the connector's adPlayer, so initialize must come before events, and
 * uninitialize undoes the whole setup.
 */
package com.obleno.omsdk.plugin

import omsdk.OmsdkModel
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent
import com.ad.core.module.ModuleLifecycle
import com.ad.core.module.ModuleManager
import com.obleno.common.AdPlayer
import com.obleno.common.log.DefaultLogger
import com.obleno.omsdk.plugin.config.ConfigOmsdkPlugin
import com.obleno.omsdk.plugin.internal.OmsdkModelInterface
import kotlin.reflect.KClass

object OmsdkPlugin: ModuleLifecycle<ConfigOmsdkPlugin>,OmsdkModelInterface.Listener {

    /**
     * The model is null before initialize and after uninitialize, and each use goes through ?., so
     * events that arrive at those times are dropped.
     */
    internal var omsdkModel : OmsdkModel? = null
    /**
     * This flag makes repeated initialize or uninitialize calls no-ops, apart from the callback.
     */
    private var initialized: Boolean = false

    init {
        DefaultLogger.d("OmsdkPlugin", "OMSDK Plugin init entered")
    }

    override val configClass: KClass<ConfigOmsdkPlugin>
        get() = ConfigOmsdkPlugin::class
    
    override val moduleId: String
        get() = "omsdk"
    
    override fun defaultConfiguration(): ConfigOmsdkPlugin {
        return ConfigOmsdkPlugin()
    }
    
    /**
     * Any value that is not a ConfigOmsdkPlugin, null included, becomes a default config instead
     * of failing.
     */
    override fun validatedConfiguration(config: Any?): ConfigOmsdkPlugin {
    
        return (config as? ConfigOmsdkPlugin) ?: ConfigOmsdkPlugin()
    }
    
    /**
     * On a repeat call the config is ignored and the existing model is kept; only the callback
     * runs.
     */
    override fun initialize(config: ConfigOmsdkPlugin, callback: (() -> Unit)?) {
        if (initialized) {
            callback?.invoke()
            return
        }
        initialized = true
        omsdkModel = OmsdkModel(AdSDK.applicationContext)
        omsdkModel?.initialize()
        // The listener is added only after initialize() has run on the model. The check below
        // covers a model that already reports isInitialized: it calls onInitializationFinish on
        // each listener whose get() is non-null, this object among them, so the connector is still
        // added.
        omsdkModel?.addListener(this)
        val omsdk: OmsdkModel? = omsdkModel
        if (omsdk != null) {
            if (omsdk.isInitialized) {
                for (listener in omsdk.listeners) {
                    listener.get()?.onInitializationFinish()
                }
            }
        }
        // The callback runs after the model is set up, but possibly before the connector has been
        // added to ModuleManager.
        callback?.invoke()
    }
    /**
     * Tracking ends here, but the model and the connector stay registered.
     */
    override fun activityOnDestroy() {
        println("OmsdkPlugin finishOmsdkTracking")
        omsdkModel?.finishOmsdkTracking()
    }

    /**
     * Adding the connector only at this point means no ad events reach this plugin before the
     * model reports that it is ready.
     */
    override fun onInitializationFinish() {
        ModuleManager.add(moduleConnector)
    }
    
    /**
     * The connector is removed first so that no event reaches the model while it is being cleaned
     * up and set to null. A later initialize then builds a new model.
     */
    override fun uninitialize() {
        if (!initialized) {
            return
        }
        initialized = false
        ModuleManager.remove(moduleConnector)
        omsdkModel?.removeListener(this)
        omsdkModel?.cleanup()
        omsdkModel = null
    }
    
    /**
     * The connector receives the manager and the ad events once it has been added to
     * ModuleManager.
     */
    internal val moduleConnector: ModuleConnector = object : ModuleConnector {
        
        // The player is saved on FirstAdWillInitialize, read only for its volume when an ad
        // starts, and cleared on AllAdsCompleted.
        var adPlayer: AdPlayer? = null

        // The factories are set up again each time a manager is handed to this connector.
        override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {
            DefaultLogger.d("OmsdkPlugin", "AdBaseManager created - Setting up OMSDK Factories")
            omsdkModel?.setupOmsdkFactories()
        }

        override fun onEventReceived(event: ModuleEvent) {
            when (event.type) {
                AdEvent.Type.State.FirstAdWillInitialize -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.FirstAdWillInitialize --> Saving adPlayer instance")
                    adPlayer = event.adBaseManagerForModules.adPlayer
                    DefaultLogger.d("OmsdkPlugin", "AdBaseManager created")
                }
                AdEvent.Type.Other.Prepare -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.Other.Prepare")
                }
    
                AdEvent.Type.Other.AdAdded -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.Other.AdAdded")
                }
    
                AdEvent.Type.Other.AdRemoved -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.Other.AdRemoved")
                }
    
                AdEvent.Type.Other.VolumeChanged -> {
    
                }
    
                // A playback error is reported and also ends tracking, while Other.Error below
                // only reports and leaves the session open.
                AdEvent.Type.State.PlaybackError -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.PlaybackError - " + "${event.error?.message}")
                    omsdkModel?.onError(event.error?.message ?: "(null message)")
                    omsdkModel?.finishOmsdkTracking()
                }
    
                AdEvent.Type.Other.Error -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.Other.Error - " + "${event.error?.message}")
                    omsdkModel?.onError(event.error?.message ?: "(null message)")
    
                }
    
                AdEvent.Type.State.NotUsed -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.NotUsed")
                }
    
                AdEvent.Type.State.Initialized  -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.Initialized - Ad Initialized")
                }
    
                AdEvent.Type.State.ReadyForPlay -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.ReadyForPlay - Ad ${event.ad?.id} - did finish loading")
                }
    
                AdEvent.Type.State.DidStartPlaying -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.DidStartPlaying - Ad ${event.ad?.id} - did start playing")
                    val ad = event.ad
    
                    // A null ad starts no tracking. If no player was saved, or its volume is null,
                    // volume 1.0f is used; an ad with no duration is passed 86400.0.
                    if (ad != null) {
                        // an ad without a duration is tracked as lasting one day
                        omsdkModel?.setupAndStartOmsdkTracking(
                            verifications = ad.allVastVerifications,
                            adType = ad.apparentAdType(),
                            adId = ad.id,
                            skipOffset = ad.skipOffset,
                            duration = ad.duration ?: 86400.0,
                            volume = adPlayer?.volume ?: 1.0f,
                            videoViewId = event.adBaseManagerForModules.videoViewId
                        )
                    }
                }
    
                AdEvent.Type.State.DidResumePlaying -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.DidResumePlaying: Ad ${event.ad?.id} - did resume playing")
                    omsdkModel?.onResume()
                }
    
                AdEvent.Type.State.DidPausePlaying -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.DidPausePlaying - Ad ${event.ad?.id} - did pause playing")
                    omsdkModel?.onPause()
                }
    
                // Tracking ends for each finished ad. AllAdsCompleted makes no model call and only
                // drops adPlayer.
                AdEvent.Type.State.DidFinishPlaying -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.DidFinishPlaying - Ad ${event.ad?.id} - did finish playing")
                    omsdkModel?.finishOmsdkTracking()
                }
    
                AdEvent.Type.State.AllAdsCompleted -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.AllAdsCompleted - Ad - all ads did finish playing (trigger Omsdk ad session end)")
    
                    adPlayer = null
                }
    
                AdEvent.Type.State.DidSkip -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.DidSkip - Ad DidSkip")
                    omsdkModel?.onSkip()
                }
    
                AdEvent.Type.State.AdUpdated -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.AdUpdated: - AdUpdated")
                }
                
                // Each quartile and complete event is forwarded even when event.ad is null; the ad
                // id is used only in the log.
                AdEvent.Type.Position.FirstQuartile -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.Position.FirstQuartile: Ad ${event.ad?.id} - first quartile")
                    omsdkModel?.onFirstQuartile()
    
                }
                AdEvent.Type.Position.Midpoint -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.Position.Midpoint: Ad ${event.ad?.id} - midpoint")
                    omsdkModel?.onMidpoint()
                }
                AdEvent.Type.Position.ThirdQuartile -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.Position.ThirdQuartile: Ad ${event.ad?.id} - third quartile")
                    omsdkModel?.onThirdQuartile()
                }
                
                AdEvent.Type.Position.Complete -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.Position.Complete: Ad ${event.ad?.id} - complete")
                    omsdkModel?.onComplete()
                }
    
                // Unknown and any type not listed, VolumeChanged included, change nothing in the
                // model.
                AdEvent.Type.State.Unknown -> {
                    DefaultLogger.d("OmsdkPlugin", "Event.State.Unknown")
                }
                else -> {
                }
            }
        }
    }
}
