package app.webview

import android.view.MotionEvent
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.companion.internal.AdCompanionModelInterface
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent
import com.ad.core.module.ModuleManager
import com.obleno.common.log.DefaultLogger

/**
 * The model of one companion view: it follows, as a module, the ads the managers play, and while
 * registered hands the view the companion of the playing ad (or none once it ends).
 */
class CompanionModel(val companionId: Int) : AdCompanionModelInterface, ModuleConnector {

    var listener: AdCompanionModelInterface.Listener? = null
        @JvmName("assignListener") set

    private var registered = false
    private var adBaseManager: AdBaseManagerForModules? = null
    private var currentAd: AdDataForModules? = null
    // the ad whose companion the view was last given; NOT_SHOWN until the first update
    private var shownAd: Any? = NOT_SHOWN

    override fun setListener(listener: AdCompanionModelInterface.Listener?) {
        this.listener = listener
    }

    override fun initialize() {
        ModuleManager.add(this)
        listener?.onInitializationFinished(companionId)
    }

    override fun register(): Boolean {
        registered = true
        checkForNewData()
        return true
    }

    override fun unregister() {
        registered = false
    }

    override fun checkForNewData() {
        val ad = currentAd
        if (!registered || shownAd === ad) return
        shownAd = ad
        val companion = ad?.selectedCompanionVast
        listener?.onUpdate(companionId, true, ad?.companionResource, ad?.companionResourceType,
            companion?.companionClickThrough, companion?.width, companion?.height)
    }

    override fun onContentFailedToLoad(errorCode: Int?, errorDescription: String?) {
        DefaultLogger.e(TAG, "companion $companionId failed to load: $errorCode $errorDescription")
    }

    override fun fireCompanionClickTrackingUrls() {
        val manager = adBaseManager ?: return
        val ad = currentAd ?: return
        ad.selectedCompanionVast?.companionClickTracking?.forEach { UrlEventDispatcher.fireWithMacroExpansion(it, manager, null) }
        manager.impressionsAndTrackingsReporting.reportCompanionClickUrls(manager, ad)
    }

    override fun fireCreatedViewTrackingUrls() {
        val manager = adBaseManager ?: return
        currentAd?.selectedCompanionVast?.trackingEvents
            ?.filter { it.event == "creativeView" }
            ?.forEach { UrlEventDispatcher.fireWithMacroExpansion(it.value, manager, null) }
    }

    override fun notifyMotionEventUp(event: MotionEvent?) {
        DefaultLogger.d(TAG, "touch up on companion $companionId")
    }

    override fun cleanup() {
        ModuleManager.remove(this)
        registered = false
        adBaseManager = null
        currentAd = null
        shownAd = NOT_SHOWN
    }

    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {
    }

    override fun onEventReceived(event: ModuleEvent) {
        when (event.type) {
            AdEvent.Type.State.DidStartPlaying -> {
                adBaseManager = event.adBaseManagerForModules
                currentAd = event.ad?.takeIf { it.hasFoundCompanion }
            }
            AdEvent.Type.State.DidFinishPlaying, AdEvent.Type.State.DidSkip, AdEvent.Type.State.AllAdsCompleted -> {
                if (event.adBaseManagerForModules !== adBaseManager) return
                currentAd = null
            }
            else -> return
        }
        checkForNewData()
    }

    private companion object {
        const val TAG = "CompanionModel"
        val NOT_SHOWN = Any()
    }
}
