package omsdk

import android.content.Context
import audibility.OmsdkAudioTracker
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.Verification
import com.iab.omid.library.standin.Omid
import com.iab.omid.library.standin.adsession.Partner
import com.iab.omid.library.standin.adsession.VerificationScriptResource
import com.obleno.common.Utils
import com.obleno.common.log.DefaultLogger
import com.obleno.obfuscated.omsdk.StartTrackingTask
import com.obleno.obfuscated.omsdk2.StartTrackingCoroutine
import com.obleno.omsdk.plugin.internal.OmsdkModelInterface
import f6.OmsdkVideoTracker
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Open Measurement for the OM SDK plugin: activates the OM SDK, and keeps one tracker, the session
 * of the ad that is playing, to which the plugin's ad events are passed.
 */
class OmsdkModel(private val context: Context?) : OmsdkModelInterface {

    var isInitialized = false
        private set
    val listeners = CopyOnWriteArrayList<WeakReference<OmsdkModelInterface.Listener>>()
    private var partner: Partner? = null
    /** The playing ad's tracker; null between ads and for ads without verification scripts. */
    var tracker: OmsdkTracker? = null
        private set

    fun initialize() {
        if (isInitialized || context == null) return
        Omid.activate(context)
        isInitialized = Omid.isActive()
    }

    fun addListener(listener: OmsdkModelInterface.Listener) {
        if (listeners.none { it.get() == listener }) listeners.add(WeakReference(listener))
    }

    fun removeListener(listener: OmsdkModelInterface.Listener) {
        listeners.removeAll { it.get() == null || it.get() == listener }
    }

    /** Names this SDK as the OM SDK partner, once the OM SDK is active. */
    fun setupOmsdkFactories() {
        if (!isInitialized || partner != null) return
        partner = Partner.createPartner("ObSDK", Utils.getBuildVersionName("com.obleno.sdk.BuildConfig") ?: "unknown")
    }

    /** Ends the previous ad's session and starts one for this ad when its VAST names verification scripts. */
    fun setupAndStartOmsdkTracking(verifications: List<Verification>, adType: Ad.AdType, adId: String?, skipOffset: Double?, duration: Double, volume: Float, videoViewId: Int?) {
        finishOmsdkTracking()
        val partner = partner ?: return
        val resources = verifications.flatMap { verification ->
            verification.javaScriptResources.orEmpty().mapNotNull { script ->
                val url = runCatching { URL(script.value.trim()) }.getOrNull() ?: return@mapNotNull null
                val parameters = verification.verificationParameters
                if (verification.vendor.isNullOrEmpty() || parameters.isNullOrEmpty()) VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url)
                else VerificationScriptResource.createVerificationScriptResourceWithParameters(verification.vendor, url, parameters)
            }
        }
        if (resources.isEmpty()) return
        DefaultLogger.d("OmsdkModel", "Starting OMSDK tracking of ad $adId with ${resources.size} verification script(s)")
        if (adType == Ad.AdType.VIDEO) {
            val video = OmsdkVideoTracker(partner, resources, skipOffset, duration, volume, videoViewId)
            tracker = video
            video.scope.launch(block = StartTrackingCoroutine(video))
        } else {
            val audio = OmsdkAudioTracker(partner, resources, skipOffset, duration, volume)
            tracker = audio
            audio.scope.launch(block = StartTrackingTask(audio))
        }
    }

    fun onResume() { tracker?.onResume() }

    fun onPause() { tracker?.onPause() }

    fun onSkip() { tracker?.onSkip() }

    fun onFirstQuartile() { tracker?.onFirstQuartile() }

    fun onMidpoint() { tracker?.onMidpoint() }

    fun onThirdQuartile() { tracker?.onThirdQuartile() }

    fun onComplete() { tracker?.onComplete() }

    fun onError(message: String) { tracker?.onError(message) }

    fun finishOmsdkTracking() {
        tracker?.shutdown()
        tracker = null
    }

    fun cleanup() {
        finishOmsdkTracking()
        listeners.clear()
        partner = null
    }
}
