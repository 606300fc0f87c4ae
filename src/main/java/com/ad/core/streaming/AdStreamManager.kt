/*
 * Drives a streaming player that carries stream-inserted ad breaks. It forwards player events to
 * weakly held listeners, reassembles chunked interactivity metadata, and times each break with a
 * main-thread countdown. A subclass receives each finished metadata batch through
 * onMetadataFromPlayer. Calling adBreakDetected creates and binds an AdBreakManager, arms the
 * countdown and requests the break's ads. The countdown in remainingBreakMillis pauses on pause,
 * buffering and loading, is re-armed on resume, and ends in adBreakFinished, which stop and an
 * extended ad's end also reach. playMediaFile plays a standalone ad file on the same player,
 * flagged by isPlayingExtendedAd; while it plays, metadata, pause and resume notifications and
 * countdown handling are skipped.
 */
package com.ad.core.streaming

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Patterns

import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.AdRequest
import com.ad.core.adFetcher.AdRequestConnection
import com.ad.core.macro.MacroContext
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleManager
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.analytics.AnalyticsLifecycle
import com.obleno.obfuscated.adbreak.AdDataCallback
import com.obleno.obfuscated.adbreak.AdDataCallbackState
import com.obleno.obfuscated.adbreak2.AdBreakManager
import com.obleno.player.InternalAdPlayer
import com.google.android.gms.internal.ads.AdAnalyticsHelper

import tracking.AdBreakEvent
import tracking.ProgressTracker

import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Subclasses must implement onMetadataFromPlayer. The constructor registers playerListener on the
 * player from settings, or on a new InternalAdPlayer when settings or its player is null.
 */
abstract class AdStreamManager(settings: AdManagerStreamingSettings?) {

    /**
     * Callbacks fired from playerListener and the ad break methods. Listeners are held weakly, so
     * a caller must keep its own strong reference or it stops receiving events.
     */
    interface Listener {
        fun willStartPlayingUrl(adManager: AdStreamManager, url: Uri)

        fun didPausePlayingUrl(adManager: AdStreamManager, url: Uri)

        fun didResumePlayingUrl(adManager: AdStreamManager, url: Uri)

        fun didFinishPlayingUrl(adManager: AdStreamManager, url: Uri)

        fun onError(adManager: AdStreamManager, error: Error)

        fun onMetadataChanged(adManager: AdStreamManager, metadata: AdPlayer.MetadataItem)

        fun adBreakStarted(adManager: AdStreamManager, adBaseManager: AdBaseManager)

        fun adBreakEnded(adManager: AdStreamManager, adBaseManager: AdBaseManager)

        fun onDvrMetadataReceived(adManager: AdStreamManager, dvrMetadata: DvrBufferInfo)
    }

    val settings: AdManagerStreamingSettings? = settings
    /**
     * Uptime at which the first incomplete interactivity chunk arrived. It is cleared after each
     * delivered batch.
     */
    private var metadataStartTime: Long? = null
    /**
     * Every notification loop iterates a toList() snapshot, so a listener can add or remove
     * listeners inside a callback without breaking the loop.
     */
    var listenerList: MutableList<WeakReference<Listener>> = mutableListOf()
    /**
     * Buffer for interactivity metadata split across several metadata events. It starts with
     * interactivityString and is emptied once a complete chunk arrives.
     */
    private var partialMetadataContent: StringBuilder = StringBuilder()
    internal var adBreakManager: AdBreakManager? = null
    var isPlayingExtendedAd: Boolean = false
    private var interactivityString: String = "adwData="

    /**
     * Last stream URI passed to playUri. Finish, pause and resume notifications are skipped while
     * it is null.
     */
    var latestUri: Uri? = null
    var player: AdPlayer = settings?.adPlayerInstance ?: InternalAdPlayer()
    /**
     * Uptime at which the break countdown was last armed. Zero means it is not running, so the
     * next pause subtracts nothing from remainingBreakMillis.
     */
    private var lastResumeTime: Long = 0
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Milliseconds left in the current ad break. It is -1 when no break has been detected since
     * the last playMediaFile.
     */
    private var remainingBreakMillis: Long = -1
    /**
     * True until the first onPlay after a start, onEnded or stop, so onFirstChunkPlay runs once
     * per stream start.
     */
    private var awaitingFirstChunk = true

    val playerListener: AdPlayer.Listener = object : AdPlayer.Listener {
        override fun onError(message: String) {
            UtilsPhone.runIfOnMainThread {
                for (listener in listenerList.toList()) {
                    listener.get()?.onError(this@AdStreamManager, Error(message))
                }
            }
        }

        // When an extended ad ends, this closes the whole break instead of reporting a finished
        // stream URL.
        override fun onEnded() {
            awaitingFirstChunk = true
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd) {
                    val playedUrl = latestUri ?: return@runIfOnMainThread
                    for (listener in listenerList.toList()) {
                        listener.get()?.didFinishPlayingUrl(this@AdStreamManager, playedUrl)
                    }
                } else {
                    adBreakFinished()
                }
            }
        }

        // Buffering stops the countdown and charges it for the time it ran. Example: armed at
        // uptime 10000, buffering at 14000 leaves 30000 as 26000.
        override fun onBuffering() {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd && player.isBufferingWhilePaused) {
                    handler.removeCallbacks(adBreakFinishTask)
                    if (lastResumeTime != 0L) remainingBreakMillis -= SystemClock.uptimeMillis() - lastResumeTime
                    lastResumeTime = 0
                }
            }
        }

        // Re-arms the countdown with what is left after the last pause. A new arm replaces any
        // pending one, so only one adBreakFinishTask is queued.
        override fun onBufferingFinished() {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd && player.isBufferingWhilePaused) {
                    lastResumeTime = SystemClock.uptimeMillis()

                    if (handler.hasMessages(
                            0
                        )
                    ) {
                        handler.removeCallbacks(adBreakFinishTask)
                    }

                    handler.postDelayed(
                        adBreakFinishTask,
                        remainingBreakMillis
                    )
                }
            }
        }

        // This runs on the player's calling thread, not wrapped in runIfOnMainThread like the
        // other callbacks.
        override fun onPlay() {
            if (awaitingFirstChunk) {
                onFirstChunkPlay()
                awaitingFirstChunk = false
            }
        }

        // Same charging as onBuffering, followed by a didPausePlayingUrl notification for the
        // current stream.
        override fun onPause() {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd && player.isBufferingWhilePaused) {
                    handler.removeCallbacks(adBreakFinishTask)
                    if (lastResumeTime != 0L) remainingBreakMillis -= SystemClock.uptimeMillis() - lastResumeTime
                    lastResumeTime = 0
                    latestUri?.let { pausedUrl ->
                        for (listener in listenerList.toList()) {
                            listener.get()?.didPausePlayingUrl(this@AdStreamManager, pausedUrl)
                        }
                    }
                }
            }
        }

        // Same arming as onBufferingFinished, followed by a didResumePlayingUrl notification.
        override fun onResume() {
            UtilsPhone.runIfOnMainThread {
                if(!isPlayingExtendedAd && player.isBufferingWhilePaused){
                    lastResumeTime = SystemClock.uptimeMillis()

                    if (handler.hasMessages(0)) {
                        handler.removeCallbacks(adBreakFinishTask)
                    }

                    handler.postDelayed(adBreakFinishTask, remainingBreakMillis)
                    latestUri?.let { resumedUrl ->
                        for (listener in listenerList.toList()) {
                            listener.get()?.didResumePlayingUrl(this@AdStreamManager, resumedUrl)
                        }
                    }
                }
            }
        }

        // Loading stops and charges the countdown just as buffering does.
        override fun onLoading(progress: Int?) {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd && player.isBufferingWhilePaused) {
                    handler.removeCallbacks(adBreakFinishTask)
                    if (lastResumeTime != 0L) remainingBreakMillis -= SystemClock.uptimeMillis() - lastResumeTime
                    lastResumeTime = 0
                }
            }
        }

        override fun onLoadingFinished(progress: Int?) {
            UtilsPhone.runIfOnMainThread {
                if (!isPlayingExtendedAd && player.isBufferingWhilePaused) {
                    lastResumeTime = SystemClock.uptimeMillis()

                    if (handler.hasMessages(0)) {
                        handler.removeCallbacks(adBreakFinishTask)
                    }

                    handler.postDelayed(
                        adBreakFinishTask,
                        remainingBreakMillis
                    )
                }
            }
        }

        // Only the first item containing interactivityString is reassembled. The others pass
        // through unchanged in the batch sent to onMetadataFromPlayer.
        override fun onMetadata(metadataItems: List<AdPlayer.MetadataItem>) {
            if (!isPlayingExtendedAd) {
                UtilsPhone.runIfOnMainThread {
                    val items: MutableList<AdPlayer.MetadataItem> = metadataItems.toMutableList()
                    val index =
                        metadataItems.indexOfFirst { it.value.contains(interactivityString) }.takeIf { it >= 0 }

                    // Interactivity metadata may arrive in several chunks; collect them until complete
                    if (index != null) {
                        if (partialMetadataContent.isEmpty()) {
                            partialMetadataContent.append(interactivityString)
                        }

                        // Strips the prefix and surrounding single quotes before appending.
                        // Example: chunk "adwData='a=1" then "adwData='b=2,'" builds
                        // "adwData=a=1b=2,".
                        partialMetadataContent.append(metadataItems[index].value.substring(interactivityString.length).trim('\''))

                        // An incomplete chunk stops the whole batch, other items included, and
                        // records when the first piece arrived.
                        if (!metadataItems[index].isMetadataComplete()) {
                            if (metadataStartTime == null) {
                                metadataStartTime = SystemClock.uptimeMillis()
                            }

                            return@runIfOnMainThread
                        } else {
                            // The raw chunk is replaced by a single "title" item holding the
                            // assembled text, added at the end of the list.
                            items.removeAt(index)
                            items.add(
                                AdPlayer.MetadataItem(
                                    "title",
                                    partialMetadataContent.toString()
                                )
                            )
                            partialMetadataContent.setLength(0)
                        }
                    }

                    // The timestamp is the first chunk's arrival for multi-chunk data, otherwise
                    // the current uptime.
                    onMetadataFromPlayer(
                        items,
                        metadataStartTime ?: SystemClock.uptimeMillis()
                    )

                    // Listeners receive only the first item. When other items precede the
                    // assembled title, they get that other item instead.
                    if (items.isNotEmpty()) {
                        for (listener in listenerList.toList()) {
                            listener.get()
                                ?.onMetadataChanged(this@AdStreamManager, items[0])
                        }
                    }
                    metadataStartTime = null
                }
            }
        }

        override fun onSeekToTrackEnd(index: Int) {
        }
    }

    /**
     * A chunk counts as complete when its value, after trimming single quotes, ends with a comma.
     * A null item counts as complete.
     */
    private fun AdPlayer.MetadataItem?.isMetadataComplete(): Boolean {
        if (this == null) return true
        val trimmed = value.trim('\'')
        return trimmed.last() == ','
    }

    /**
     * Posted on the main-looper handler, so a countdown that runs out ends the break on the main
     * thread.
     */
    private val adBreakFinishTask = Runnable {
        adBreakFinished()
    }

    init {
        // The enqueue hint defaults to false when settings are null, and asset caching is always
        // turned off for streams.
        player.enqueueEnabledHint = settings?.enqueueEnabled ?: false
        player.cacheAssetsHint = false
        player.addListener(playerListener)
    }

    abstract fun onMetadataFromPlayer(
        metadataList: List<AdPlayer.MetadataItem>,
        metadataTimestamp: Long
    )

    open fun play(url: String) {
        try {
            val isPlayable = Patterns.WEB_URL.matcher(url).matches() || url.startsWith("rawresource://")
            if (isPlayable) {
                val parsedUri: Uri = Uri.parse(url)
                playUri(parsedUri, isReconnecting = false)
            }
        } catch (exception: Exception) {
            logPlayError(exception.message ?: "unknown")
        }
    }

    /**
     * Cancels any pending countdown and clears timer state, so the stream break timer cannot end a
     * break while the ad file plays. It returns true only when playback of a matching URL started,
     * and false for a null or non-matching URL or a thrown exception.
     */
    internal fun playMediaFile(ad: AdDataForModules): Boolean {
        handler.removeCallbacks(adBreakFinishTask)
        lastResumeTime = 0
        remainingBreakMillis = -1
        player.reset()
        val extendedUrlString = ad.mediaUrlString

        if (extendedUrlString != null) {
            try {
                if (Patterns.WEB_URL.matcher(extendedUrlString).matches() || extendedUrlString.startsWith(
                        "rawresource://"
                    )
                ) {
                    isPlayingExtendedAd = true
                    player.enqueue(extendedUrlString, 0)
                    player.load(extendedUrlString)
                    player.play()
                    // From here on, onEnded of this file calls adBreakFinished instead of
                    // reporting a finished stream.
                    adBreakManager?.startAdPlayback(ad, null, null, true)
                    return true
                }
            } catch (_: Exception) {
            }
        }
        return false
    }

    /**
     * Stopping a stream closes any open break. During an extended ad the break stays open and only
     * the player is reset.
     */
    open fun stop() {
        awaitingFirstChunk = true
        if (!isPlayingExtendedAd) {
            adBreakFinished()
        }
        player.reset()
    }

    open fun onFirstChunkPlay() {
        // Override in subclass to handle first chunk playback.
    }

    fun pause() {
        player.pause()
    }

    fun resume() {
        player.play()
    }

    /**
     * When isReconnecting is true, willStartPlayingUrl is suppressed. latestUri is assigned after
     * that notification, so listeners still see the previous URI in it, and exceptions are
     * swallowed without notice.
     */
    fun playUri(uri: Uri, isReconnecting: Boolean) {
        try {
            isPlayingExtendedAd = false
            player.enqueue(uri.toString(), 0)
            player.load(uri.toString())
            if (!isReconnecting) {
                for (listener in listenerList.toList()) {
                    listener.get()?.willStartPlayingUrl(this@AdStreamManager, uri)
                }
            }
            latestUri = uri
            player.play()
        } catch (_: Exception) {
        }
    }

    /**
     * Drops entries whose listener has been garbage-collected.
     */
    private fun purgeClearedListeners() {
        val iterator = listenerList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove()
            }
        }
    }

    /**
     * Duplicates are detected with equals on the referenced listener, so adding the same listener
     * twice keeps one entry.
     */
    fun addListener(listener: Listener) {
        purgeClearedListeners()
        if (listenerList.any { it.get() == listener }) {
            return
        }
        listenerList.add(WeakReference(listener))
    }

    /**
     * Removes only the first matching entry, which is enough because addListener prevents
     * duplicates.
     */
    fun removeListener(listener: Listener) {
        purgeClearedListeners()
        val iterator = listenerList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().get() == listener) {
                iterator.remove()
                break
            }
        }
    }

    fun getCurrentAdBaseManager(): AdBaseManager? = adBreakManager

    /**
     * detectionTimestamp is an uptime value, so the time since detection is subtracted from the
     * break length. Example: if the duration converts to 30000 and detection was 2000 ms ago,
     * 28000 ms remain.
     */
    fun adBreakDetected(url: String?, adId: String?, duration: Double, detectionTimestamp: Long) {
        val timestamp = SystemClock.uptimeMillis() - detectionTimestamp

        remainingBreakMillis = duration.toMillisecondsTimestamp() - timestamp

        // A manager is created only for the first detection. Later detections during the same
        // break reuse it, but still re-arm the countdown and request ads.
        if (adBreakManager == null) {
            val newManager = AdBreakManager()
            adBreakManager = newManager
            newManager.videoViewId = settings?.videoViewId
            for (listener in listenerList.toList()) {
                listener.get()?.adBreakStarted(this@AdStreamManager, newManager)
            }
            val startedParams = buildMap<String, Any> {
                putAll(AdAnalyticsHelper.defaultParams(adBreakManager, adBreakManager?.let { it.ads.getOrNull(it.currentIndex) }, null))
            }
            val startedCustomData = adBreakManager?.analyticsLifecycle?.customData?.params?.toMutableMap()
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    "ad-stream-manager-ad-break-started",
                    "ADREN",
                    AnalyticsCollector.Level.INFO,
                    startedParams,
                    startedCustomData
                )
            )
            ModuleManager.adBaseManagerCreatedWith(newManager)

            // Bind the new ad break manager to the current player and reset its state
            adBreakManager?.let { manager ->
                val currentPlayer = player
                // Detaches the manager from any player it was active on, then rebinds it to this
                // stream's player with empty per-ad state and a fresh ProgressTracker.
                if (manager.active) {
                    manager.adPlayer?.removeListener(manager)
                    manager.active = false
                }
                manager.adPlayer = currentPlayer
                manager.currentIndex = -1
                manager.adCount = 0
                manager.states.clear()
                manager.durations.clear()
                manager.linearFlags.clear()
                manager.startedFlags.clear()
                manager.companions.clear()
                val tracker = ProgressTracker(manager.adPlayer)
                manager.tracker = tracker
                tracker.setListener(manager)
                manager.reporting.cleanup()
                manager.positionSchedule.reset()
                manager.notifyListeners(AdBreakEvent(AdEvent.Type.State.FirstAdWillInitialize, null, null))
                // The manager becomes a player listener only after FirstAdWillInitialize is sent
                // and its state is cleared.
                manager.adPlayer?.addListener(manager)
                manager.active = true
                manager.tracker?.start()
            }
        }

        // Arms the countdown from now with the remaining time, replacing any earlier pending
        // finish.
        if (adBreakManager != null) {
            lastResumeTime = SystemClock.uptimeMillis()
            handler.removeCallbacks(adBreakFinishTask)
            handler.postDelayed(adBreakFinishTask, remainingBreakMillis)
        }

        // Runs on every detection, whether or not a manager was just created.
        getAdFromUrl(url, adId, duration, detectionTimestamp)
    }

    /**
     * Does nothing when no break is open. Otherwise it finishes an unfinished current ad, clears
     * the per-ad state, stops the tracker's ticks and detaches from the player before telling
     * listeners.
     */
    fun adBreakFinished() {
        adBreakManager?.let { manager ->
            handler.removeCallbacks(adBreakFinishTask)
            val currentIndex = manager.currentIndex
            // currentIndex -1 means no ad has started, so there is nothing to complete.
            if (currentIndex != -1 && manager.states[currentIndex] != AdEvent.Type.State.Completed) {
                manager.completeCurrentAd()
            }
            manager.currentIndex = -1
            manager.adCount = 0
            manager.states.clear()
            manager.durations.clear()
            manager.linearFlags.clear()
            manager.startedFlags.clear()
            manager.companions.clear()
            manager.tracker?.let { tracker ->
                if (tracker.isRunning) {
                    tracker.handler.removeCallbacks(tracker.tickRunnable)
                    tracker.isRunning = false
                }
            }
            manager.reporting.cleanup()
            manager.positionSchedule.reset()
            manager.adPlayer?.removeListener(manager)
            manager.active = false
            manager.adPlayer = null
            manager.notifyListeners(AdBreakEvent(AdEvent.Type.State.AllAdsCompleted, null, null))
            for (listener in listenerList.toList()) {
                listener.get()?.adBreakEnded(this@AdStreamManager, manager)
            }
            // These parameters are built after currentIndex was reset to -1, so the per-ad part
            // resolves from getOrNull(-1), which is null.
            val endedParams = buildMap<String, Any> {
                putAll(AdAnalyticsHelper.defaultParams(adBreakManager, adBreakManager?.let { it.ads.getOrNull(it.currentIndex) }, null))
            }
            val endedCustomData = adBreakManager?.analyticsLifecycle?.customData?.params?.toMutableMap()
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    "ad-stream-manager-ad-break-ended",
                    "ADREN",
                    AnalyticsCollector.Level.INFO,
                    endedParams,
                    endedCustomData
                )
            )
            // Cleared last, so listeners and analytics above still reach the manager through
            // adBreakManager.
            adBreakManager = null
        }
    }

    /**
     * Only ads already in the open break are flagged. Unknown IDs or no open break are ignored.
     */
    fun markCompanionOnAd(adId: String) {
        adBreakManager?.let { manager ->
            val ad = manager.ads.find { it.id == adId }
            ad?.hasCompanion = true
        }
    }

    /**
     * The HTML is stored under the ID even when no matching ad exists yet. AdUpdated is sent only
     * for a matching ad.
     */
    fun companionDetected(adId: String, htmlData: String) {
        adBreakManager?.let { manager ->
            manager.companions[adId] = htmlData
            val ad = manager.ads.find { it.id == adId }
            if (ad != null) {
                ad.addAdCompanion(htmlData)
                manager.notifyListeners(AdBreakEvent(AdEvent.Type.State.AdUpdated, ad, null))
            }
        }
    }

    /**
     * With a URL, the advertising identifier is fetched and an ad list request is sent from its
     * callback, and the method returns. The placeholder travels in the callback state and is not
     * started here.
     */
    internal fun getAdFromUrl(urlString: String?, id: String?, duration: Double, timestamp: Long) {
        val placeholderData: AdDataImpl = AdDataImpl.createEmptyAd()

        if (urlString != null) {
            try {
                // The request is built inside this callback, so macroContext and
                // analyticsLifecycle are set on whichever manager is open when the callback runs.
                AdvertisementSettings.getAdvertisingSettings { identifier, tracking ->
                    val macroContext = MacroContext(
                        transactionId = UUID.randomUUID().toString(),
                        ifa = identifier,
                        limitAdTracking = tracking,
                    )

                    adBreakManager?.macroContext = macroContext

                    AdRequestConnection(
                        AdRequest.Builder()
                            .withUrlString(urlString)
                            .withAnalyticsCustomData(adBreakManager?.analyticsCustomData)
                            .build()
                            .also { adBreakManager?.analyticsLifecycle = it.analyticsLifecycle }
                    ).requestAdsList(macroContext, AdDataCallback(AdDataCallbackState(id, this@AdStreamManager, duration, timestamp, placeholderData)))
                }
                // Only the synchronous path can fall through to the placeholder. A null URL or a
                // thrown exception leads to playback of an empty ad carrying the given ID.
                return
            } catch (exception: Exception) {
                val params = buildMap {
                    put("error", SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString())
                    // The message is capped at 200 characters before logging.
                    put("errorMessage", (exception.message ?: "unknown").take(200))
                }
                AdSDK.analytics?.log(
                    AnalyticsEvent(
                        "ad-stream-manager-load-ad-error",
                        "ADREN",
                        AnalyticsCollector.Level.ERROR,
                        params
                    )
                )
            }
        }

        placeholderData.id = id

        // Creates the analytics lifecycle when the request path never set one, so startAdPlayback
        // always has one.
        adBreakManager?.let { manager ->
            if (manager.analyticsLifecycle == null) {
                manager.analyticsLifecycle = AnalyticsLifecycle(manager.analyticsCustomData)
            }
            manager.startAdPlayback(placeholderData, duration, timestamp, false)
        }
    }

    /**
     * Logs a playback error with the same 200-character cap on the message, without notifying
     * listeners.
     */
    internal fun logPlayError(error: String) {
        val params = buildMap {
            put("error", SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString())
            put("errorMessage", error.take(200))
        }
        AdSDK.analytics?.log(
            AnalyticsEvent(
                "ad-stream-manager-play-error",
                "ADREN",
                AnalyticsCollector.Level.ERROR,
                params
            )
        )
    }
}
