/*
 * Plays a podcast on a main AdPlayer and extended ads on a second InternalAdPlayer, and reports
 * playback to weakly held listeners. Callbacks from the main player start or stop a 50 ms
 * main-looper loop that calls update(). Each update() matches the play head against the ad break
 * manager's breaks, switches breaks, pushes volume changes and reports the position. While an
 * extended ad plays, the main player is paused and isPlayingExtendedAd routes pause, resume and
 * skip to the second player. When that ad ends, fails or is skipped, the flag is cleared and the
 * main player resumes.
 */
package com.ad.core.podcast

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.obfuscated.podcast.AdBreakVolumeCoroutine
import com.obleno.obfuscated.podcast.AdPodcastBreakManager
import com.obleno.obfuscated.reference.ClearedReferenceFilter
import com.obleno.player.InternalAdPlayer
import java.lang.ref.WeakReference
import download.DownloadManager

/**
 * adBreakManager starts null. While it stays null, break matching, extended-ad bookkeeping and the
 * break start and end events are all skipped. Subclasses can override onRadMetadata and
 * onEndPlayback.
 */
abstract class AdPodcastManager(settings: AdPodcastManagerSettings?) {

    interface Listener {
        fun willStartPlayingUrl(adPodcastManager: AdPodcastManager, url: Uri, adBaseManager: AdBaseManager?)
        fun didFinishPlayingUrl(adPodcastManager: AdPodcastManager, url: Uri)
        fun onError(adPodcastManager: AdPodcastManager, error: Error)
        fun onPlayHeadReport(adPodcastManager: AdPodcastManager, elapsedSec: Double, durationSec: Double)
        fun didPausePlayingUrl(adPodcastManager: AdPodcastManager, url: Uri)
        fun didResumePlayingUrl(adPodcastManager: AdPodcastManager, url: Uri)
        fun adBreakStarted(adPodcastManager: AdPodcastManager, adBaseManager: AdBaseManager)
        fun adBreakEnded(adPodcastManager: AdPodcastManager, adBaseManager: AdBaseManager)
    }

    /**
     * Assigned only after load and play succeed in internalPlay. The pause, resume and finish
     * notifications are dropped while it is null.
     */
    var latestUri: Uri? = null

    val settings: AdPodcastManagerSettings? = settings
    /**
     * A new InternalAdPlayer is used when settings is null or carries no adPlayerInstance.
     */
    val player: AdPlayer = settings?.adPlayerInstance ?: InternalAdPlayer()
    /**
     * Null when AdSDK.applicationContext is null, and then addDownloadListener and
     * removeDownloadListener do nothing.
     */
    internal val adDownloadManager: DownloadManager? = AdSDK.applicationContext?.let { context ->
        DownloadManager(context, this, settings?.conditions)
    }

    private val extendedAdPlayer = InternalAdPlayer()
    internal var adBreakManager: AdPodcastBreakManager? = null
    /**
     * Set by playMediaFile. It is cleared when the extended ad ends, errors or is skipped, and by
     * stop().
     */
    internal var isPlayingExtendedAd: Boolean = false

    private val playerListener = object : AdPlayer.Listener {
        override fun onLoading(p0: Int?) { }
        // Sends one play-head report after loading. A null duration is reported as 0.0.
        override fun onLoadingFinished(p0: Int?) {
            // Iterating a toList() snapshot means a listener that adds or removes listeners during
            // its callback does not modify the list being iterated.
            listeners.toList().forEach {
                it.get()?.onPlayHeadReport(this@AdPodcastManager, player.currentTime, player.duration ?: 0.0)
            }
        }
        override fun onBuffering() {}
        override fun onBufferingFinished() {}
        override fun onPlay() {
            startMonitoringPlayHead()
        }
        override fun onSeekToTrackEnd(trackId: Int) {}
        // A final update() runs before the loop stops, so the last position is still matched
        // against the breaks and reported. The subclass hook runs next, then the listeners are
        // notified.
        override fun onEnded() {
            update()
            stopMonitoringPlayHead()
            onEndPlayback()

            UtilsPhone.runIfOnMainThread {
                val uri = latestUri ?: return@runIfOnMainThread
                listeners.toList().forEach { it.get()?.didFinishPlayingUrl(this@AdPodcastManager, uri) }
            }
        }
        override fun onError(error: String) {
            stopMonitoringPlayHead()

            UtilsPhone.runIfOnMainThread {
                listeners.toList().forEach { it.get()?.onError(this@AdPodcastManager, Error(error)) }
            }
        }
        override fun onPause() {
            stopMonitoringPlayHead()

            UtilsPhone.runIfOnMainThread {
                val uri = latestUri ?: return@runIfOnMainThread
                listeners.toList().forEach { it.get()?.didPausePlayingUrl(this@AdPodcastManager, uri) }
            }
        }
        override fun onResume() {
            startMonitoringPlayHead()

            UtilsPhone.runIfOnMainThread {
                val uri = latestUri ?: return@runIfOnMainThread
                listeners.toList().forEach { it.get()?.didResumePlayingUrl(this@AdPodcastManager, uri) }
            }
        }

        // Only the first item with key "RAD" is forwarded. A null latestUri is passed as the
        // string "null".
        override fun onMetadata(metadataList: List<AdPlayer.MetadataItem>) {
            metadataList.find { it.key == "RAD" }?.let {
                onRadMetadata(latestUri.toString(), it.value)
            }
        }
    }

    private val extendedPlayerListener = object : AdPlayer.Listener {
        override fun onLoading(p0: Int?) { }
        override fun onLoadingFinished(p0: Int?) { }
        override fun onBuffering() {}
        override fun onBufferingFinished() {}
        override fun onPlay() {}
        override fun onSeekToTrackEnd(trackId: Int) {}
        // Acts only while the flag is set, so a late callback after skipAd or stop does not
        // restart the main player.
        override fun onEnded() {
            if (isPlayingExtendedAd) {
                adBreakManager?.removeInsertedAd()
                extendedAdPlayer.reset()

                isPlayingExtendedAd = false
                player.play()
            }
        }

        // Resumes the main player in the same way as onEnded. The error is forwarded to listeners
        // even when no extended ad was playing.
        override fun onError(error: String) {
            if (isPlayingExtendedAd) {
                adBreakManager?.removeInsertedAd()
                extendedAdPlayer.reset()

                isPlayingExtendedAd = false
                player.play()
            }

            UtilsPhone.runIfOnMainThread {
                listeners.toList().forEach { it.get()?.onError(this@AdPodcastManager, Error(error)) }
            }
        }

        // Listeners receive the podcast's latestUri here, not the ad's media URL.
        override fun onPause() {
            UtilsPhone.runIfOnMainThread {
                val uri = latestUri ?: return@runIfOnMainThread
                listeners.toList().forEach { it.get()?.didPausePlayingUrl(this@AdPodcastManager, uri) }
            }
        }

        override fun onResume() {
            UtilsPhone.runIfOnMainThread {
                val uri = latestUri ?: return@runIfOnMainThread
                listeners.toList().forEach { it.get()?.didResumePlayingUrl(this@AdPodcastManager, uri) }
            }
        }
    }

    /**
     * Weak references do not keep listeners alive, so entries may be cleared and every callback
     * skips a null referent.
     */
    val listeners: MutableList<WeakReference<Listener>> = mutableListOf()

    /**
     * Bound to the main looper, so the play-head loop runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Reports the play head every 50 ms while the main player is playing.
    private val playHeadRunnable = object : Runnable {
        override fun run() {
            update()
            // Reposts itself, so the loop runs until removeCallbacks is called.
            handler.postDelayed(this, 50)
        }
    }

    init {
        with(player) {
            enqueueEnabledHint = false
            cacheAssetsHint = false
            addListener(playerListener)
        }

        with(extendedAdPlayer) {
            enqueueEnabledHint = false
            cacheAssetsHint = false
            addListener(extendedPlayerListener)
        }
    }

    /**
     * Removing first keeps repeated onPlay and onResume calls from stacking parallel loops.
     * Calling run() directly reports at once and then schedules the next tick.
     */
    private fun startMonitoringPlayHead() {
        handler.removeCallbacks(playHeadRunnable)
        playHeadRunnable.run()
    }

    private fun stopMonitoringPlayHead() {
        handler.removeCallbacks(playHeadRunnable)
    }

    /**
     * Cleared entries are pruned first. A listener equal to one already held is not added a second
     * time.
     */
    fun addListener(listener: Listener) {
        listeners.removeAll(ClearedReferenceFilter)

        val found = listeners.find { it.get() == listener }
        if (found != null) return

        listeners.add(WeakReference(listener))
    }

    fun removeListener(listener: Listener) {
        listeners.removeAll(ClearedReferenceFilter)

        val reference = listeners.find { it.get() == listener }
        reference?.let {
            this.listeners.remove(it)
        }
    }

    fun addDownloadListener(listener: AdPodcastManagerDownloadListener) {
        adDownloadManager?.apply {
            removeClearedListeners()
            val found = this.downloadListeners.find { it.get() == listener }
            if (found != null) return
            this.downloadListeners.add(WeakReference(listener))
        }
    }

    fun removeDownloadListener(listener: AdPodcastManagerDownloadListener) {
        adDownloadManager?.apply {
            removeClearedListeners()
            for (reference in this.downloadListeners) {
                if (reference.get() == listener) {
                    this.downloadListeners.remove(reference)
                }
            }
        }
    }

    /**
     * URIs whose scheme is "rawresource" in any letter case are ignored. A URI with no scheme
     * compares false, so it is still played.
     */
    open fun play(uri: Uri) {
        if (!uri.scheme.equals("rawresource", ignoreCase = true)) {
            internalPlay(uri, false)
        }
    }

    open fun seekTo(position: Double) {
        player.seekTo(position)
    }

    /**
     * The current ad is ended in the break manager before both players are reset.
     */
    open fun stop() {
        handler.removeCallbacks(playHeadRunnable)
        adBreakManager?.endCurrentAd()
        player.reset()
        extendedAdPlayer.reset()
        isPlayingExtendedAd = false
    }

    /**
     * Sends the pause to whichever player is active.
     */
    fun pause() {
        if (isPlayingExtendedAd.not()) {
            player.pause()
        } else {
            extendedAdPlayer.pause()
        }
    }

    fun resume() {
        if (isPlayingExtendedAd.not()) {
            player.play()
        } else {
            extendedAdPlayer.play()
        }
    }

    /**
     * The break manager is told about the skip first. If an extended ad is playing, it is then
     * discarded and the main player resumes.
     */
    fun skipAd() {
        adBreakManager?.skipAd()
        if (isPlayingExtendedAd) {
            extendedAdPlayer.reset()
            isPlayingExtendedAd = false
            player.play()
        }
    }

    open fun onRadMetadata(podcastUri: String, json: String) {}
    open fun onEndPlayback() {}

    /**
     * When isReconnecting is true, willStartPlayingUrl is suppressed. If load or play throws,
     * latestUri keeps its previous value and the error goes only to analytics, not to listeners.
     * Players are reattached to the break manager on every call.
     */
    fun internalPlay(uri: Uri, isReconnecting: Boolean) {
        try {
            player.load(uri.toString())
            if (isReconnecting.not()) {
                listeners.toList().forEach { it.get()?.willStartPlayingUrl(this@AdPodcastManager, uri, adBreakManager) }
            }
            player.play()
            latestUri = uri
            adBreakManager?.attachPlayers(player, extendedAdPlayer)
        } catch (error: Exception) {
            logPlayError(error.message ?: "unknown")
        }
    }

    /**
     * The payload holds the playback error code and the message cut to at most 200 characters.
     */
    internal fun logPlayError(error: String) {
        val payload = mutableMapOf<String, String>().apply {
            put("error", SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString())
            put("errorMessage", error.take(200))
        }
        AdSDK.analytics?.log(AnalyticsEvent(PlayErrorTag, ANALYTICS_EMITTER, AnalyticsCollector.Level.ERROR, payload))
    }

    /**
     * The position is clamped into [0, duration]. With an unknown duration the total is 0.0, so
     * every report is 0 of 0.
     */
    internal fun update() {
        val total = player.duration ?: 0.0
        val seconds = player.currentTime.coerceIn(0.0, total)

        adBreakManager?.let {
            if (it.adBreaks.isNotEmpty()) {
                // The ad break whose time range contains the current play head, if any
                val currentBreak = it.adBreaks.firstOrNull { adBreak ->
                    val start = adBreak.positionInSeconds ?: -1.0
                    // A break at 30 s with a 15 s ad covers [30, 45). At 44.9 s it matches, and at
                    // 45 s it no longer does. A break without a position is excluded by the -1
                    // check. A break without a duration gets end = start - 1, so it never matches.
                    val end = start + (adBreak.adData.duration ?: -1.0)
                    start != -1.0 && seconds >= start && seconds < end
                }

                // Also fires when the play head leaves a break, which passes null to startAdBreak.
                // The current ad is ended only if the manager is attached.
                if (currentBreak != it.currentAdBreak) {
                    if (it.isAttached) it.endCurrentAd()
                    it.startAdBreak(currentBreak)
                }

                // The volume work runs only when the computed volume differs from the last one
                // pushed.
                val volume = it.computeVolume()
                if (volume != it.lastVolume) {
                    it.lastVolume = volume
                    UtilsPhone.runIfOnMainThread(AdBreakVolumeCoroutine(it))
                }
            }
        }

        // Listeners get a report on every tick, including ticks where no break changed.
        UtilsPhone.runIfOnMainThread {
            listeners.toList().forEach { it.get()?.onPlayHeadReport(this@AdPodcastManager, seconds, total) }
        }
    }

    internal fun playMediaFile(ad: AdDataForModules): Boolean {
        var inserted = false
        return try {
            ad.mediaUrlString?.let { mediaUrlString ->
                if (Patterns.WEB_URL.matcher(mediaUrlString).matches() || mediaUrlString.startsWith("rawresource://")) {
                    isPlayingExtendedAd = true
                    player.pause()
                    extendedAdPlayer.load(mediaUrlString)
                    adBreakManager?.insertExtendedAd(ad)
                    // Records that the ad was inserted, so the catch block removes only an ad that
                    // was actually added to the break manager.
                    inserted = true

                    extendedAdPlayer.play()
                    return true
                } else return false
            }
            false
        } catch (e: Exception) {
            logPlayError(e.message ?: "unknown")
            if (isPlayingExtendedAd) {
                if (inserted) adBreakManager?.removeInsertedAd()
                extendedAdPlayer.reset()
                isPlayingExtendedAd = false
                player.play()
            }
            false
        }
    }

    /**
     * Both break events do nothing while adBreakManager is null.
     */
    internal fun onAdBreakStarted() {
        adBreakManager?.let { carouselBreak -> listeners.toList().forEach { it.get()?.adBreakStarted(this, carouselBreak) } }
    }

    internal fun onAdBreakEnded() {
        adBreakManager?.let { carouselBreak -> listeners.toList().forEach { it.get()?.adBreakEnded(this, carouselBreak) } }
    }

    companion object {
        /**
         * The tag and emitter used for the analytics event logged by logPlayError.
         */
        private const val PlayErrorTag = "ad-podcast-manager-play-error"
        private const val ANALYTICS_EMITTER = "ADREN"
    }
}
