package model

import android.view.MotionEvent
import android.view.Surface
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent
import com.ad.core.module.ModuleManager
import com.ad.core.macro.UrlEventDispatcher
import com.ad.core.video.AdVideoPlayState
import com.ad.core.video.internal.AdVideoModelInterface
import com.obleno.common.AdPlayer
import com.obleno.common.log.DefaultLogger
import com.obleno.common.video.AdVideoState

/**
 * The model of one video view: it follows, as a module, the ad managers whose videoViewId is this
 * view's id, hands the view's surface to their ad player and reports the ad's video events back.
 */
class VideoModel(val videoViewId: Int) : AdVideoModelInterface, ModuleConnector {

    private var listener: AdVideoModelInterface.Listener? = null
    private var surface: Surface? = null
    private var videoState: AdVideoState? = null
    private var adBaseManager: AdBaseManagerForModules? = null
    private var currentAd: AdDataForModules? = null
    // the view initializes the model when built and again when attached; it sets up its surface once
    private var initialized = false

    private val playerListener = object : AdPlayer.Listener {
        override fun onLoading(index: Int?) {}
        override fun onLoadingFinished(index: Int?) {}
        override fun onBuffering() {}
        override fun onBufferingFinished() {}
        override fun onPlay() {}
        override fun onPause() {}
        override fun onResume() {}
        override fun onEnded() {}
        override fun onError(error: String) {}
        override fun onSeekToTrackEnd(index: Int) {}
        override fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int) {
            listener?.onVideoSizeChanged(videoViewId, width, height)
        }
    }

    override fun setListener(listener: AdVideoModelInterface.Listener?) {
        this.listener = listener
    }

    override fun initializeModel() {
        ModuleManager.add(this)
        if (!initialized) {
            initialized = true
            listener?.onInitializationFinished(videoViewId)
        }
        listener?.onAppStateChanged(videoViewId, AdSDK.isInForeground)
    }

    override fun cleanupModel() {
        ModuleManager.remove(this)
        detachPlayer()
        currentAd = null
        initialized = false
        listener?.onCleanupFinished(videoViewId)
    }

    override fun setSurface(surface: Surface) {
        this.surface = surface
        adBaseManager?.adPlayer?.setVideoSurface(surface)
    }

    override fun clearSurface() {
        surface?.let { adBaseManager?.adPlayer?.clearVideoSurface(it) }
        surface = null
    }

    override fun setAdVideoState(state: AdVideoState) {
        videoState = state
        adBaseManager?.adPlayer?.setVideoState(state)
    }

    override fun fireClickTrackingUrls() {
        val manager = adBaseManager ?: return
        val ad = currentAd ?: return
        ad.allVideoClickTrackingUrlStrings.forEach { UrlEventDispatcher.fireWithMacroExpansion(it, manager, null) }
        manager.impressionsAndTrackingsReporting.reportVideoClickUrls(manager, ad)
    }

    override fun notifyMotionEventUp(event: MotionEvent?) {
        DefaultLogger.d("VideoModel", "touch up on video view $videoViewId")
    }

    override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {
    }

    override fun onEventReceived(event: ModuleEvent) {
        val manager = event.adBaseManagerForModules
        if (manager.videoViewId != videoViewId) return
        if (manager !== adBaseManager) {
            detachPlayer()
            adBaseManager = manager
            manager.adPlayer?.addListener(playerListener)
            surface?.let { manager.adPlayer?.setVideoSurface(it) }
            videoState?.let { manager.adPlayer?.setVideoState(it) }
        }
        when (event.type) {
            AdEvent.Type.State.DidStartPlaying -> {
                currentAd = event.ad
                listener?.onVideoClickThroughChanged(videoViewId, event.ad?.videoClickThroughUrlString)
                listener?.onVideoStarted(videoViewId)
                listener?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.PLAYING)
            }
            AdEvent.Type.State.DidResumePlaying, AdEvent.Type.State.DidFinishBuffering -> {
                if (event.type == AdEvent.Type.State.DidFinishBuffering) listener?.onVideoBufferingEnd(videoViewId)
                listener?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.PLAYING)
            }
            AdEvent.Type.State.WillStartBuffering -> {
                listener?.onVideoBufferingStart(videoViewId)
                listener?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.BUFFERING)
            }
            AdEvent.Type.State.DidPausePlaying -> listener?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.IDLE)
            AdEvent.Type.State.DidFinishPlaying, AdEvent.Type.State.DidSkip -> {
                currentAd = null
                listener?.onVideoClickThroughChanged(videoViewId, null)
                listener?.onVideoEnded(videoViewId)
                listener?.onVideoPlayStateChanged(videoViewId, AdVideoPlayState.IDLE)
            }
            else -> {}
        }
    }

    private fun detachPlayer() {
        val player = adBaseManager?.adPlayer
        player?.removeListener(playerListener)
        surface?.let { player?.clearVideoSurface(it) }
        adBaseManager = null
    }
}
