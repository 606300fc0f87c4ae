package omsdk

import com.iab.omid.library.standin.adsession.AdEvents
import com.iab.omid.library.standin.adsession.AdSession
import com.iab.omid.library.standin.adsession.AdSessionConfiguration
import com.iab.omid.library.standin.adsession.AdSessionContext
import com.iab.omid.library.standin.adsession.CreativeType
import com.iab.omid.library.standin.adsession.ErrorType
import com.iab.omid.library.standin.adsession.ImpressionType
import com.iab.omid.library.standin.adsession.Owner
import com.iab.omid.library.standin.adsession.Partner
import com.iab.omid.library.standin.adsession.VerificationScriptResource
import com.iab.omid.library.standin.adsession.media.InteractionType
import com.iab.omid.library.standin.adsession.media.MediaEvents
import com.iab.omid.library.standin.adsession.media.Position
import com.iab.omid.library.standin.adsession.media.VastProperties
import com.obleno.common.log.DefaultLogger
import com.obleno.obfuscated.tracking.ResumeEventCoroutine
import com.obleno.obfuscated.tracking.ShutDownCoroutine
import com.obleno.obfuscated.tracking.SkipEventCoroutine
import com.obleno.obfuscated.tracking.StartEventCoroutine
import com.obleno.obfuscated.tracking.ThirdQuartileEventCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One ad's Open Measurement session for the verification scripts its VAST names: started when the
 * ad starts, told its playback events, finished when it ends. Every OM SDK call runs in order on
 * the main thread; a refused call is logged, never thrown at the player.
 */
abstract class OmsdkTracker(
    partner: Partner,
    verifications: List<VerificationScriptResource>,
    creativeType: CreativeType,
    private val skipOffset: Double?,
    private val duration: Double,
    private val volume: Float
) {
    val adSession: AdSession? = AdSession.createAdSession(
        AdSessionConfiguration.createAdSessionConfiguration(creativeType, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false),
        // the OM SDK's JS service script is not bundled with this SDK
        AdSessionContext.createNativeAdSessionContext(partner, "", verifications, null, null)
    )
    private val adEvents = AdEvents.createAdEvents(adSession)
    val mediaEvents: OmsdkMediaEvents? = OmsdkMediaEvents(MediaEvents.createMediaEvents(adSession))
    var started = false
    var finished = false
    internal val scope = CoroutineScope(Dispatchers.Main.immediate + CoroutineExceptionHandler { _, e ->
        DefaultLogger.e("OmsdkTracker", "OM SDK call failed", e)
    })

    /** Starts the session and reports the ad loaded, its impression and its start. */
    protected fun startSession() {
        if (started || finished) return
        adSession?.start()
        started = true
        val skip = skipOffset
        adEvents.loaded(
            if (skip != null) VastProperties.createVastPropertiesForSkippableMedia(skip.toFloat(), true, Position.STANDALONE)
            else VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
        )
        adEvents.impressionOccurred()
        run(StartEventCoroutine(this, duration, volume))
    }

    fun onFirstQuartile() = scope.launch { mediaEvents?.adSessionHolder?.firstQuartile() }

    fun onMidpoint() = scope.launch { mediaEvents?.adSessionHolder?.midpoint() }

    fun onThirdQuartile() = run(ThirdQuartileEventCoroutine(this))

    fun onComplete() = scope.launch { mediaEvents?.adSessionHolder?.complete() }

    fun onPause() = scope.launch { mediaEvents?.adSessionHolder?.pause() }

    fun onResume() = run(ResumeEventCoroutine(this))

    fun onSkip() = run(SkipEventCoroutine(this))

    fun onError(message: String) = scope.launch { if (!finished) adSession?.error(ErrorType.MEDIA, message) }

    fun reportUserInteraction(interaction: InteractionType) {
        if (started && !finished) mediaEvents?.adSessionHolder?.adUserInteraction(interaction)
    }

    /** Finishes the session; later events are dropped. */
    open fun shutdown() = run(ShutDownCoroutine(this))

    private fun run(block: suspend (Any?) -> Unit) = scope.launch { block(this) }
}
