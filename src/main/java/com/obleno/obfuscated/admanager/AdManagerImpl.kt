/*
 * Plays an ordered list of ads through one AdPlayer, keeping each ad's state, started flag and
 * measured duration in lists that run parallel to adList. prepare() rebuilds adList and those
 * lists from the construction-time snapshot, queues every media URL on the player and advances to
 * the first ad. Player callbacks, run through runIfOnMainThread, then update the current ad's
 * state, and handleTrackEnd/advanceToNextAd move currentIndex forward until the last ad, when
 * AllAdsCompleted is sent and the player is reset. Every state change reaches the base listener,
 * the manager listener and the module listeners, all held weakly, while analytics, tracking and
 * impression reports go out along the way.
 */
package com.obleno.obfuscated.admanager

import android.media.AudioManager
import schedule.HostChoice
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.AdBaseManagerListener
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.internal.ImpressionsAndTrackingsReporting
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.adManager.AdManager
import com.ad.core.adManager.AdManagerListener
import com.ad.core.adManager.AdManagerSettings
import com.ad.core.cache.AssetQuality
import com.ad.core.cache.CachePolicy
import com.ad.core.macro.MacroContext
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.AdManagerModuleListener
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsCustomData
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.analytics.AnalyticsLifecycle
import com.obleno.common.macro.VASTErrorCode
import com.obleno.player.InternalAdPlayer
import com.google.android.gms.internal.ads.AdAnalyticsHelper
import app.ads.events.ModuleEventImpl
import java.lang.ref.WeakReference
import kotlin.math.abs
import tracking.AdBreakEvent
import tracking.ProgressTracker

/**
 * adList is used by reference and changed in place: addAd inserts into it and prepare refills it.
 * noAdUrls maps an ad index to URLs that reportEmptyAd reports as empty-ad events when that index
 * is reached.
 */
internal class AdManagerImpl(
    internal val adList: ArrayList<AdDataForModules>,
    private val noAdUrls: Map<Int, List<String>>?
) : AdManager, AdBaseManagerForModules, AdPlayer.Listener,
    ProgressTracker.Listener {

    /**
     * Snapshot taken at construction. prepare restores adList from it, so ads inserted by addAd
     * are dropped on the next prepare. The ads property also exposes this snapshot rather than the
     * live adList.
     */
    private val originalAds: List<AdDataForModules> = adList.toList()
    override val ads: List<AdDataForModules>
        get() = originalAds

    /**
     * Reads 0.0 while there is no player, which is before prepare and after reset.
     */
    override val currentTime: Double
        get() = adPlayer?.currentTime ?: 0.0

    override var analyticsLifecycle: AnalyticsLifecycle? = null
    /**
     * Stays null until setAnalyticsCustomData has created a lifecycle.
     */
    override val analyticsCustomData: AnalyticsCustomData?
        get() = analyticsLifecycle?.customData
    override var macroContext: MacroContext? = null
    override var videoViewId: Int? = null

    override var adManagerSettings: AdManagerSettings? = null
    override var palNonceHandler: PalNonceHandlerInterface? = null

    override val adBaseManagerAdapter: WeakReference<AdBaseManagerAdapter>?
        get() = adapter

    override val impressionsAndTrackingsReporting: ImpressionsAndTrackingsReporting = ImpressionsAndTrackingsReporting()

    /**
     * Assigned only in prepare, from the settings or a new InternalAdPlayer, and cleared by reset.
     */
    override var adPlayer: AdPlayer? = null
        private set

    /**
     * The three listener references are weak, so a collected listener silently stops receiving
     * events.
     */
    private var adapter: WeakReference<AdBaseManagerAdapter>? = null
    private var baseListener: WeakReference<AdBaseManagerListener>? = null
    private var managerListener: WeakReference<AdManagerListener>? = null
    /**
     * True from prepare until the break completes. Player callbacks check it and ignore events
     * while it is false.
     */
    private var prepared: Boolean = false
    /**
     * adStates, startedFlags and durations are indexed like adList. prepare fills them with one
     * entry per ad.
     */
    private var adStates: ArrayList<AdEvent.Type.State> = ArrayList()
    private var startedFlags: ArrayList<Boolean> = ArrayList()
    /**
     * Player-reported duration, recorded when the ad starts. It takes precedence over the ad's own
     * duration in getCurrentAdDuration.
     */
    private var durations: ArrayList<Double?> = ArrayList()
    /**
     * -1 means no current ad: before the first advance, and again after AllAdsCompleted.
     */
    internal var currentIndex: Int = -1
    /**
     * Counts the ads that advanceToNextAd actually moved to for playback, skipping passed-over
     * NotUsed and errored ads. prepare resets it to 0.
     */
    internal var advanceCount: Int = 0
    private var allAdsCompleted: Boolean = false
    private var progressTracker: ProgressTracker? = null
    /**
     * Set by onEnded and consumed by the next advance, which then calls play() again if playback
     * was requested.
     */
    private var trackEnded: Boolean = false
    private val positionTracker: HostChoice = HostChoice(1, 0)
    /**
     * Set by play() and cleared by reset(). It decides whether playback continues automatically
     * after a track ends.
     */
    private var playRequested: Boolean = false
    private var cachePolicies: Set<CachePolicy> = setOf()
    private var assetQuality: AssetQuality = AssetQuality.HIGH
    private var enqueueEnabled: Boolean = true
    /**
     * Stays null until the first advance sets a baseline. notifyVolumeChanged reports mute or
     * unmute only once this is non-null.
     */
    private var muted: Boolean? = null
    /**
     * The last system stream volume seen. checkVolume compares against it to detect changes.
     */
    private var currentVolume: Int = 0
    /**
     * Weak entries are never removed here. Dispatch loops simply skip entries whose listener has
     * been collected.
     */
    internal val moduleListeners = HashSet<WeakReference<AdManagerModuleListener>>()

    /**
     * Inserts the ad right after the current one so it plays next. Example: with currentIndex 2 it
     * goes to index 3 and the former index 3 moves to 4. Before prepare, when currentIndex is -1,
     * it goes to index 0.
     */
    override fun addAd(adData: AdDataForModules) {
        val analyticsParams = LinkedHashMap<String, Any?>()
        analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this, adData, null))
        AdSDK.analytics?.log(
            AnalyticsEvent(
                id = "ad-manager-add-ad",
                category = "ADREN",
                level = AnalyticsCollector.Level.INFO,
                params = analyticsParams,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )

        adList.add(currentIndex + 1, adData)
        adStates.add(currentIndex + 1, AdEvent.Type.State.Initialized)
        startedFlags.add(currentIndex + 1, false)
        durations.add(null)
        dispatchModuleEvent(ModuleEventImpl(AdEvent.Type.Other.AdAdded, this, adData))
        dispatchEvent(AdBreakEvent(AdEvent.Type.State.Initialized, adData, null))
        // The new ad is queued on the player only when one exists. Otherwise it is queued by the
        // next prepare, which rebuilds from originalAds.
        val nonNullAdPlayer = adPlayer ?: return
        nonNullAdPlayer.enqueue(adData.mediaUrlString ?: "", currentIndex + 1)
    }

    /**
     * The parameter shadows the field. The URL lookup uses the parameter, while the analytics
     * entry describes the ad at the field's index. Example: with 3 ads the end of the break calls
     * this with 3, so URLs keyed by 3 are reported after the last ad.
     */
    private fun reportEmptyAd(currentIndex: Int) {
        noAdUrls?.get(currentIndex)?.let { urlsForIndex ->
            val lastAd = adList.getOrNull(this.currentIndex)
            val analyticsParams = LinkedHashMap<String, Any?>()
            analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this, lastAd, null))
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    id = "ad-manager-empty-ad",
                    category = "ADREN",
                    level = AnalyticsCollector.Level.INFO,
                    params = analyticsParams,
                    customParams = analyticsLifecycle?.customData?.params?.toMap()
                )
            )
            // Each URL for the index produces one EmptyAd event and one no-ad URL report.
            urlsForIndex.forEach { adUrl ->
                val extraAdData = mapOf(AdEvent.ExtraAdDataKeys.EVENT_NO_AD_URL_KEY.rawValue to adUrl)
                dispatchEvent(AdBreakEvent(AdEvent.Type.Other.EmptyAd, null, extraAdData))
                impressionsAndTrackingsReporting.reportNoAdUrls(this, adUrl, true)
            }
        }
    }

    /**
     * Does nothing for an out-of-range index, including -1. Setting DidStartPlaying also marks the
     * ad as started.
     */
    private fun setState(state: AdEvent.Type.State) {
        if (currentIndex in 0..adList.size - 1) {
            adStates[currentIndex] = state
            if (state == AdEvent.Type.State.DidStartPlaying) {
                startedFlags[currentIndex] = true
            }
            dispatchEvent(AdBreakEvent(state, adList[currentIndex], null))
        }
    }

    /**
     * The text falls back from the player message, to the VAST description, to a fixed string.
     */
    private fun reportPlaybackError(message: String?, vastError: VASTErrorCode?) {
        val detailMessage = message ?: vastError?.errorDescription() ?: "Unknown error"

        // The error defaults to the current ad. A URL in the message that equals some ad's media
        // URL redirects it to that ad, which can be a queued ad.
        var index = currentIndex
        var adData: AdDataForModules? = null
        if (message != null) {
            // Looks for a media URL in the error message to find the ad that failed
            val urlRegex = "((?:(?:https?|ftp|file)://|www\\.|ftp\\.)(?:\\([-A-Z0-9+&@#/%=~_|\$?!:,.]*\\)|[-A-Z0-9+&@#/%=~_|\$?!:,.])*(?:\\([-A-Z0-9+&@#/%=~_|\$?!:,.]*\\)|[A-Z0-9+&@#/%=~_|\$]))".toRegex(setOf(RegexOption.MULTILINE, RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
            val matched = urlRegex.find(message)?.groupValues?.first()
            adData = matched?.let { url -> adList.firstOrNull { it.mediaUrlString == url } }
            if (adData != null) {
                index = adList.indexOf(adData)
            }
        }

        // Falls back to the current ad when no URL matched. When there is no current ad and no
        // match, only the analytics entry is logged.
        if (adData == null && currentIndex != -1) {
            adData = adList[currentIndex]
        }

        val analyticsParams = LinkedHashMap<String, Any?>()
        analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this, adData, null))
        analyticsParams["error"] = SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString()
        // The message is cut to its first 200 characters.
        analyticsParams["errorMessage"] = detailMessage.take(200)
        analyticsParams["vastError"] = (vastError ?: VASTErrorCode.GENERAL_LINEAR_ERROR).toInt().toString()
        AdSDK.analytics?.log(
            AnalyticsEvent(
                id = "ad-manager-error",
                category = "ADREN",
                level = AnalyticsCollector.Level.ERROR,
                params = analyticsParams,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )

        if (adData != null) {
            val currentState = adStates[index]
            // Only the first error for an ad is reported. Later errors for an ad already in
            // PlaybackError are ignored.
            if (currentState != AdEvent.Type.State.PlaybackError) {
                adStates[index] = AdEvent.Type.State.PlaybackError
                impressionsAndTrackingsReporting.reportErrors(this, adData, vastError, true)

                val err = Error(detailMessage)
                val adBreakEvent = AdBreakEvent(UtilsPhone.getErrorEventTypeFromPlayer(adPlayer), adData, null)
                // Listeners hear only about errors in the current ad. A queued ad is just marked
                // PlaybackError and skipped later by advanceToNextAd.
                if (index == this.currentIndex) {
                    baseListener?.get()?.onEventErrorReceived(this, adBreakEvent, err)
                    managerListener?.get()?.onEventErrorReceived(this, adData, err)
                    moduleListeners.forEach { it.get()?.onEventErrorReceived(this, adBreakEvent, err) }
                }
            }
        }
    }

    /**
     * Needs a valid currentIndex. Each position is sent as an event and reported as a tracking
     * with the current ad's duration.
     */
    private fun dispatchPositions(types: List<AdEvent.Type.Position>) {
        types.forEach { kind ->
            dispatchEvent(AdBreakEvent(kind, adList[currentIndex], null))
            impressionsAndTrackingsReporting.reportTrackings(
                this,
                adList[currentIndex],
                getCurrentAdDuration(),
                kind,
                true
            )
        }
    }

    /**
     * Does nothing without a player. A started ad becomes DidSkip and an ad that never started
     * becomes NotUsed.
     */
    private fun skipCurrentAd(report: Boolean) {
        val nonNullPlayer = adPlayer ?: return
        if (currentIndex != -1) {
            adStates[currentIndex] = if (startedFlags[currentIndex]) {
                AdEvent.Type.State.DidSkip
            } else {
                AdEvent.Type.State.NotUsed
            }
            if (report) {
                reportCurrentState()
                val adData = adList.getOrNull(currentIndex)
                val analyticsParams = LinkedHashMap<String, Any?>()
                analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this, adData, null))
                adPlayer?.let {
                    analyticsParams["playhead"] = it.currentTime.toMillisecondsTimestamp()
                }
                analyticsParams["skippable"] = adData?.skipOffset != null
                AdSDK.analytics?.log(
                    AnalyticsEvent(
                        id = "ad-manager-skip-ad",
                        category = "ADREN",
                        level = AnalyticsCollector.Level.INFO,
                        params = analyticsParams,
                        customParams = analyticsLifecycle?.customData?.params?.toMap()
                    )
                )
            }
            // Once the break has completed there is no track to end, so nothing more happens.
            if (allAdsCompleted) return
            // A user skip asks the player to seek to the track end, and its onSeekToTrackEnd
            // callback then advances. The reset path calls onSeekToTrackEnd directly instead.
            if (report) {
                nonNullPlayer.seekToTrackEnd()
            } else {
                onSeekToTrackEnd(currentIndex)
            }
            return
        }
        // With no current ad and an empty list, advancing completes the break at once.
        if (adList.size == 0 && !allAdsCompleted) {
            advanceToNextAd()
        }
    }

    /**
     * First closes the current ad as Completed, or keeps it as PlaybackError. Then it either ends
     * the break or moves to the next playable ad, recursing past ads it must skip.
     */
    private fun advanceToNextAd() {
        if (currentIndex in 0..adList.size - 1) {
            if (adStates[currentIndex] == AdEvent.Type.State.PlaybackError) {
                setState(AdEvent.Type.State.PlaybackError)
            } else {
                setState(AdEvent.Type.State.Completed)
            }
        }

        // The last ad has ended, or the list is empty with currentIndex -1.
        if (currentIndex == adList.size - 1) {
            reportEmptyAd(adList.size)
            currentIndex = -1
            dispatchEvent(AdBreakEvent(AdEvent.Type.State.AllAdsCompleted, null, null))
            // Cancel pending progress callbacks
            progressTracker?.let { tracker ->
                if (tracker.isRunning) {
                    tracker.handler.removeCallbacks(tracker.tickRunnable)
                    tracker.isRunning = false
                }
            }
            // Detaching the listener and clearing prepared make any late player callbacks no-ops.
            allAdsCompleted = true
            adPlayer?.removeListener(this)
            prepared = false
            adPlayer?.reset()
        } else {
            // Each new ad takes a fresh volume baseline, and counts as muted if either the player
            // or the stream volume is zero.
            currentIndex++
            currentVolume = streamVolume
            muted = adPlayer?.volume == 0f || currentVolume == 0

            // Ads marked NotUsed by skip or reset get their NotUsed state reported and are passed
            // over. Errored ads are passed over silently because they were already reported.
            if (adStates[currentIndex] == AdEvent.Type.State.NotUsed) {
                reportCurrentState()
                advanceToNextAd()
            } else if (adStates[currentIndex] == AdEvent.Type.State.PlaybackError) {
                advanceToNextAd()
            } else {
                // Progress, tracking and position bookkeeping restart for every ad that is
                // actually played.
                progressTracker?.reset()
                impressionsAndTrackingsReporting.cleanup()
                positionTracker.reset()
                advanceCount++

                val adData = adList[currentIndex]
                if (adData.hasFoundMediaFile) {
                    // Initialized ads still need loading. For a PreparingForPlay ad, progress
                    // waits until onLoadingFinished resumes it. A ReadyForPlay ad finished loading
                    // while it was queued, so its Loaded positions are sent now.
                    when (adStates[currentIndex]) {
                        AdEvent.Type.State.Initialized -> {
                            adPlayer?.load(adData.mediaUrlString ?: "")
                        }
                        AdEvent.Type.State.PreparingForPlay -> {
                            progressTracker?.pause()
                        }
                        AdEvent.Type.State.ReadyForPlay -> {
                            val pending = positionTracker.positionsFor(AdEvent.Type.Position.Loaded)
                            if (pending != null) {
                                dispatchPositions(pending)
                            }
                        }
                        else -> {}
                    }
                    // After a natural track end, playback continues into this ad only if play()
                    // had been requested.
                    if (trackEnded) {
                        trackEnded = false
                        if (playRequested) {
                            play()
                        }
                    }
                } else {
                    // An ad without a media file is reported as FILE_NOT_FOUND and skipped. Its
                    // state is set to Unknown first, then reportPlaybackError marks it PlaybackError.
                    setState(AdEvent.Type.State.Unknown)
                    // The FILE_NOT_FOUND error moves the state to PlaybackError, and the recursive
                    // advance then closes the ad as PlaybackError.
                    reportPlaybackError(null, VASTErrorCode.FILE_NOT_FOUND)
                    advanceToNextAd()
                }
            }
        }
    }

    /**
     * Needs a valid currentIndex. It sends the current state as an event and reports it as a
     * tracking.
     */
    private fun reportCurrentState() {
        val currentState = adStates[currentIndex]
        val adData = adList[currentIndex]
        val duration = getCurrentAdDuration()
        dispatchEvent(AdBreakEvent(currentState, adData, null))
        impressionsAndTrackingsReporting.reportTrackings(this, adData, duration, currentState, true)
    }

    /**
     * Without a current ad this only logs an integration event, and the player is not paused.
     */
    override fun pause() {
        if (currentIndex == -1) {
            val analyticsParams = LinkedHashMap<String, Any?>()
            analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this, null, null))
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    id = "ad-manager-pause-no-prepare",
                    category = "INTEGRATION",
                    level = AnalyticsCollector.Level.INFO,
                    params = analyticsParams,
                    customParams = analyticsLifecycle?.customData?.params?.toMap()
                )
            )
        }
        adPlayer?.let { nonNullPlayer ->
            val state = if (currentIndex != -1) {
                adStates[currentIndex]
            } else {
                AdEvent.Type.State.Unknown
            }
            // Pauses only in active or loading states. A call in any other state is ignored.
            val shouldPause = when (state) {
                AdEvent.Type.State.DidStartPlaying,
                AdEvent.Type.State.DidResumePlaying,
                AdEvent.Type.State.PreparingForPlay,
                AdEvent.Type.State.ReadyForPlay,
                AdEvent.Type.State.WillStartBuffering,
                AdEvent.Type.State.DidFinishBuffering -> true
                else -> false
            }
            if (shouldPause) {
                nonNullPlayer.pause()
            }
        }
    }

    /**
     * The request is remembered first so that later track ends continue playback automatically.
     */
    override fun play() {
        playRequested = true
        // An empty list completes the break immediately.
        if (currentIndex == -1 && adList.size == 0 && !allAdsCompleted) {
            advanceToNextAd()
            return
        }
        // A failed current ad is moved past before trying to play.
        if (currentIndex != -1 && adStates[currentIndex] == AdEvent.Type.State.PlaybackError) {
            advanceToNextAd()
        }
        if (currentIndex == -1) {
            val analyticsParams = LinkedHashMap<String, Any?>()
            analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this, null, null))
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    id = "ad-manager-play-no-prepare",
                    category = "INTEGRATION",
                    level = AnalyticsCollector.Level.INFO,
                    params = analyticsParams,
                    customParams = analyticsLifecycle?.customData?.params?.toMap()
                )
            )
        }
        adPlayer?.let { nonNullPlayer ->
            val state = if (currentIndex != -1) {
                adStates[currentIndex]
            } else {
                AdEvent.Type.State.Unknown
            }
            val shouldPlay = when (state) {
                AdEvent.Type.State.Initialized,
                AdEvent.Type.State.PreparingForPlay,
                AdEvent.Type.State.ReadyForPlay -> true
                else -> false
            }
            // Starts the player only at position 0.0 in a pre-play state. Continuing mid-ad goes
            // through resume().
            if (shouldPlay && nonNullPlayer.currentTime == 0.0) {
                nonNullPlayer.play()
            }
        }
    }

    /**
     * The steps run in order: restore the list, tear down any previous session, pick the player,
     * apply settings, reset the per-ad lists, queue the media and advance.
     */
    override fun prepare() {
        val analyticsParams = LinkedHashMap<String, Any?>()
        analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this, null, null))
        AdSDK.analytics?.log(
            AnalyticsEvent(
                id = "ad-manager-prepare",
                category = "ADREN",
                level = AnalyticsCollector.Level.INFO,
                params = analyticsParams,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
        adList.clear()
        adList.addAll(originalAds)
        // Re-preparing detaches from the old player and stops the old tracker before a new session
        // starts.
        if (prepared) {
            adPlayer?.removeListener(this)
            progressTracker?.release()
            progressTracker?.stop()
            adPlayer?.reset()
            prepared = false
        }
        // The settings' player instance is used when given. Otherwise a new InternalAdPlayer is
        // created.
        adPlayer = adManagerSettings?.adPlayerInstance ?: run {
            InternalAdPlayer()
        }
        // Settings left null keep the values from the previous prepare, or the defaults.
        adManagerSettings?.cachePolicy?.let { cachePolicies = it }
        adManagerSettings?.assetQuality?.let { assetQuality = it }
        adManagerSettings?.enqueueEnabled?.let { enqueueEnabled = it }
        adManagerSettings?.videoViewId?.toInt()?.let { videoViewId = it }
        adPlayer?.cacheAssetsHint = cachePolicies.contains(CachePolicy.ASSETS)
        adPlayer?.enqueueEnabledHint = enqueueEnabled
        // The chosen quality is written onto every ad in the list.
        adList.forEach { adData -> adData.assetQuality = assetQuality }
        progressTracker = ProgressTracker(adPlayer).apply { setListener(this@AdManagerImpl) }
        currentVolume = streamVolume
        dispatchEvent(AdBreakEvent(AdEvent.Type.State.FirstAdWillInitialize, null, null))
        currentIndex = -1
        advanceCount = 0
        allAdsCompleted = false
        adStates.clear()
        startedFlags.clear()
        durations.clear()
        // Creates one Initialized entry per ad and announces each one.
        repeat(adList.size) { index ->
            adStates.add(AdEvent.Type.State.Initialized)
            startedFlags.add(false)
            durations.add(null)
            dispatchEvent(AdBreakEvent(adStates[index], adList[index], null))
        }
        // The listener is added before queuing, so loading callbacks for the queued indexes are
        // received.
        adPlayer?.addListener(this)
        prepared = true
        repeat(adList.size) { index ->
            adPlayer?.enqueue(adList[index].mediaUrlString ?: "", index)
        }
        dispatchModuleEvent(ModuleEventImpl(AdEvent.Type.Other.Prepare, this))
        progressTracker?.start()
        // Advancing loads the first ad. With no ads, ReadyForPlay is sent with no ad data instead.
        if (adList.size > 0) {
            advanceToNextAd()
        } else {
            dispatchEvent(AdBreakEvent(AdEvent.Type.State.ReadyForPlay, null, null))
        }
    }

    /**
     * Marks every ad after the current one NotUsed. skipCurrentAd(false) then closes the current
     * ad and drives the advance chain, which reports each NotUsed ad on the way to
     * AllAdsCompleted. Finally the player is reset and dropped.
     */
    override fun reset() {
        val adData = adList.getOrNull(currentIndex)
        val analyticsParams = LinkedHashMap<String, Any?>()
        analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this, adData, null))
        val resetEvent = AnalyticsEvent(
            id = "ad-manager-reset",
            category = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            params = analyticsParams,
            customParams = analyticsLifecycle?.customData?.params?.toMap()
        )
        println("Tykki: customParams=" + analyticsLifecycle?.customData?.params?.toMap())
        AdSDK.analytics?.log(resetEvent)
        playRequested = false
        adPlayer?.let { nonNullPlayer ->
            if (currentIndex != -1) {
                val start = currentIndex + 1
                (start until adList.size).forEach { i ->
                    adStates[i] = AdEvent.Type.State.NotUsed
                }
            }
            skipCurrentAd(report = false)
            nonNullPlayer.reset()
            adPlayer = null
        }
    }

    /**
     * Resumes from paused, loading, ready or buffering states. A call in any other state is
     * ignored.
     */
    override fun resume() {
        adPlayer?.let { nonNullPlayer ->
            val state = if (currentIndex != -1) {
                adStates[currentIndex]
            } else {
                AdEvent.Type.State.Unknown
            }
            val shouldPlay = when (state) {
                AdEvent.Type.State.DidPausePlaying,
                AdEvent.Type.State.PreparingForPlay,
                AdEvent.Type.State.ReadyForPlay,
                AdEvent.Type.State.WillStartBuffering,
                AdEvent.Type.State.DidFinishBuffering -> true
                else -> false
            }
            if (shouldPlay) {
                nonNullPlayer.play()
            }
        }
    }

    /**
     * Polls the system stream volume and notifies only when it differs from the last value seen.
     * The notification passes the player's own volume.
     */
    override fun checkVolume() {
        val volume = adPlayer?.volume ?: 0f
        val streamVol = streamVolume
        if (currentVolume != streamVol) {
            currentVolume = streamVol
            UtilsPhone.runIfOnMainThread { notifyVolumeChanged(volume) }
        }
    }

    override fun setAdapter(adapter: AdBaseManagerAdapter) {
        this.adapter = WeakReference(adapter)
    }

    /**
     * Replacing the custom data keeps the existing lifecycle id.
     */
    override fun setAnalyticsCustomData(analyticsCustomData: AnalyticsCustomData?) {
        val currentLifecycle = analyticsLifecycle
        analyticsLifecycle = if (currentLifecycle == null) {
            AnalyticsLifecycle(analyticsCustomData)
        } else {
            AnalyticsLifecycle(analyticsCustomData, currentLifecycle.id)
        }
    }

    /**
     * Logs an integration event when not prepared but still attempts the skip.
     */
    override fun skipAd() {
        if (currentIndex == -1) {
            val analyticsParams = LinkedHashMap<String, Any?>()
            analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this, null, null))
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    id = "ad-manager-skip-no-prepare",
                    category = "INTEGRATION",
                    level = AnalyticsCollector.Level.INFO,
                    params = analyticsParams,
                    customParams = analyticsLifecycle?.customData?.params?.toMap()
                )
            )
        }
        skipCurrentAd(report = true)
        val adData = adList.getOrNull(currentIndex)
        val analyticsParams = LinkedHashMap<String, Any?>()
        analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this, adData, null))
        AdSDK.analytics?.log(
            AnalyticsEvent(
                id = "ad-manager-skip",
                category = "ADREN",
                level = AnalyticsCollector.Level.INFO,
                params = analyticsParams,
                customParams = analyticsLifecycle?.customData?.params?.toMap()
            )
        )
    }

    override fun setListener(listener: AdBaseManagerListener) {
        baseListener = WeakReference(listener)
    }

    override fun setListener(listener: AdManagerListener) {
        managerListener = WeakReference(listener)
    }

    /**
     * Example: with a 15.0 duration, position 14.8 is within 0.3 of the end and counts as 1.0,
     * while 7.5 gives 0.5. A zero or unknown duration is ignored, which avoids dividing by zero.
     */
    override fun onProgress(currentPosition: Double) {
        if (currentIndex == -1) return
        val duration = getCurrentAdDuration()
        if (duration <= 0.0) return

        // Positions within 0.3 of the end count as fully played
        val progress = if (abs(currentPosition - duration) < 0.3) {
            1.0
        } else {
            currentPosition / duration
        }
        val positions = positionTracker.positionsAt(progress)
        if (positions != null) {
            dispatchPositions(positions)
        }
    }

    /**
     * Uses the player-measured duration first, then the ad's declared duration, then 0.0.
     */
    private fun getCurrentAdDuration(): Double {
        if (currentIndex == -1) return 0.0
        return durations[currentIndex] ?: adList[currentIndex].duration ?: 0.0
    }

    private fun dispatchModuleEvent(moduleEvent: ModuleEventImpl) {
        for (listenerRef in moduleListeners) {
            listenerRef.get()?.onModuleEventReceived(this, moduleEvent)
        }
    }

    /**
     * Delivers in a fixed order: base listener, manager listener, then module listeners.
     */
    private fun dispatchEvent(event: AdBreakEvent) {
        baseListener?.get()?.onEventReceived(this, event)
        managerListener?.get()?.onEventReceived(this, event)
        for (listenerRef in moduleListeners) {
            listenerRef.get()?.onEventReceived(this, event)
        }
    }

    /**
     * Reads the STREAM_MUSIC volume. Without an application context it returns 5.
     */
    private val streamVolume: Int
        get() = AdSDK.applicationContext?.let {
            val audioManager = it.getSystemService("audio") as AudioManager
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        } ?: 5

    /**
     * The tick before pausing counts the progress made up to the moment buffering starts.
     */
    override fun onBuffering() {
        UtilsPhone.runIfOnMainThread {
            if (prepared && currentIndex != -1) {
                adStates[currentIndex] = AdEvent.Type.State.WillStartBuffering
                progressTracker?.tick()
                dispatchEvent(AdBreakEvent(adStates[currentIndex], adList[currentIndex], null))
                progressTracker?.pause()
            }
        }
    }

    /**
     * The tracker resumes before the tick, so the tick sees a running tracker.
     */
    override fun onBufferingFinished() {
        UtilsPhone.runIfOnMainThread {
            if (prepared && currentIndex != -1) {
                adStates[currentIndex] = AdEvent.Type.State.DidFinishBuffering
                progressTracker?.resume()
                dispatchEvent(AdBreakEvent(adStates[currentIndex], adList[currentIndex], null))
                progressTracker?.tick()
            }
        }
    }

    /**
     * A seek to the end gives no final progress report. The tracker is just stopped before
     * advancing.
     */
    override fun onSeekToTrackEnd(position: Int) {
        UtilsPhone.runIfOnMainThread {
            handleTrackEnd(false)
        }
    }

    /**
     * The player moved on to the next queued item by itself. The ended ad gets its final progress,
     * the manager advances, and the new current ad is marked started.
     */
    override fun onTrackChanged(position: Int) {
        UtilsPhone.runIfOnMainThread {
            handleTrackEnd(true)
            markAdStarted()
        }
    }

    /**
     * Final progress is reported only if the ad had actually started.
     */
    override fun onEnded() {
        UtilsPhone.runIfOnMainThread {
            trackEnded = true
            handleTrackEnd(startedFlags[currentIndex])
        }
    }

    override fun onError(error: String) {
        UtilsPhone.runIfOnMainThread {
            if (prepared) {
                reportPlaybackError(error, null)
            }
        }
    }

    /**
     * A null position means the current ad. A current ad that begins loading from Initialized has
     * its progress paused until loading finishes.
     */
    override fun onLoading(position: Int?) {
        UtilsPhone.runIfOnMainThread {
            if (prepared) {
                val targetIndex = position ?: currentIndex
                if (currentIndex != -1 && currentIndex == targetIndex &&
                    adStates[currentIndex] == AdEvent.Type.State.Initialized
                ) {
                    progressTracker?.pause()
                }
                if (targetIndex in 0 until adList.size) {
                    adStates[targetIndex] = AdEvent.Type.State.PreparingForPlay
                    dispatchEvent(AdBreakEvent(adStates[targetIndex], adList[targetIndex], null))
                }
            }
        }
    }

    /**
     * Whether the current ad was loading is captured before the state is overwritten below.
     */
    override fun onLoadingFinished(position: Int?) {
        UtilsPhone.runIfOnMainThread {
            if (prepared) {
                val wasPreparing = if (currentIndex != -1) {
                    adStates[currentIndex] == AdEvent.Type.State.PreparingForPlay
                } else {
                    false
                }
                val targetIndex = position ?: currentIndex
                // An ad already in PlaybackError is not moved back to ReadyForPlay.
                if (targetIndex in 0 until adList.size &&
                    adStates[targetIndex] != AdEvent.Type.State.PlaybackError
                ) {
                    adStates[targetIndex] = AdEvent.Type.State.ReadyForPlay
                    dispatchEvent(AdBreakEvent(adStates[targetIndex], adList[targetIndex], null))
                }
                if (currentIndex != -1 && currentIndex == targetIndex && wasPreparing) {
                    progressTracker?.resume()
                    val pending = positionTracker.positionsFor(AdEvent.Type.Position.Loaded)
                    if (pending != null) {
                        dispatchPositions(pending)
                    }
                }
            }
        }
    }

    /**
     * tick, pause, tick records the exact position at which playback paused before the paused
     * state is reported.
     */
    override fun onPause() {
        UtilsPhone.runIfOnMainThread {
            if (prepared && currentIndex != -1) {
                adStates[currentIndex] = AdEvent.Type.State.DidPausePlaying
                progressTracker?.tick()
                progressTracker?.pause()
                progressTracker?.tick()
                reportCurrentState()
                val adData = adList.getOrNull(currentIndex)
                val analyticsParams = LinkedHashMap<String, Any?>()
                analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this@AdManagerImpl, adData, null))
                AdSDK.analytics?.log(
                    AnalyticsEvent(
                        id = "ad-manager-pause",
                        category = "ADREN",
                        level = AnalyticsCollector.Level.INFO,
                        params = analyticsParams,
                        customParams = analyticsLifecycle?.customData?.params?.toMap()
                    )
                )
            }
        }
    }

    /**
     * Only the first play of each ad has an effect in markAdStarted. Later calls only log
     * analytics.
     */
    override fun onPlay() {
        UtilsPhone.runIfOnMainThread {
            markAdStarted()
            val adData = adList.getOrNull(currentIndex)
            val analyticsParams = LinkedHashMap<String, Any?>()
            analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this@AdManagerImpl, adData, null))
            AdSDK.analytics?.log(
                AnalyticsEvent(
                    id = "ad-manager-play",
                    category = "ADREN",
                    level = AnalyticsCollector.Level.INFO,
                    params = analyticsParams,
                    customParams = analyticsLifecycle?.customData?.params?.toMap()
                )
            )
        }
    }

    override fun onResume() {
        UtilsPhone.runIfOnMainThread {
            if (prepared && currentIndex != -1) {
                adStates[currentIndex] = AdEvent.Type.State.DidResumePlaying
                progressTracker?.resume()
                reportCurrentState()
                val adData = adList.getOrNull(currentIndex)
                val analyticsParams = LinkedHashMap<String, Any?>()
                analyticsParams.putAll(AdAnalyticsHelper.defaultParams(this@AdManagerImpl, adData, null))
                AdSDK.analytics?.log(
                    AnalyticsEvent(
                        id = "ad-manager-resume",
                        category = "ADREN",
                        level = AnalyticsCollector.Level.INFO,
                        params = analyticsParams,
                        customParams = analyticsLifecycle?.customData?.params?.toMap()
                    )
                )
                progressTracker?.tick()
            }
        }
    }

    override fun onMetadata(metadataList: List<AdPlayer.MetadataItem>) {
        super<AdPlayer.Listener>.onMetadata(metadataList)
    }

    override fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int) {
        super<AdPlayer.Listener>.onVideoSizeChanged(player, width, height)
    }

    override fun onVolumeChanged(volume: Float) {
        UtilsPhone.runIfOnMainThread {
            super<AdPlayer.Listener>.onVolumeChanged(volume)
            notifyVolumeChanged(volume)
        }
    }

    /**
     * A null argument counts as false. The manager advances even when there is no current ad.
     */
    private fun handleTrackEnd(reportProgress: Boolean?) {
        val hasProgress = reportProgress ?: false
        if (!prepared) return

        if (currentIndex != -1) {
            // Feeding the full duration as the position yields progress 1.0, so any end positions
            // not yet sent are dispatched.
            if (hasProgress) {
                onProgress(getCurrentAdDuration())
            } else {
                progressTracker?.stop()
            }
            progressTracker?.release()
            progressTracker?.stop()

            // Only ads that started get DidFinishPlaying. advanceToNextAd then closes them as
            // Completed.
            if (startedFlags[currentIndex]) {
                setState(AdEvent.Type.State.DidFinishPlaying)
            }
        }
        advanceToNextAd()
    }

    /**
     * Runs once per ad and only while prepared.
     */
    private fun markAdStarted() {
        if (!prepared || currentIndex == -1 || startedFlags[currentIndex]) return

        // Any no-ad URLs keyed by this ad's index are reported when the ad starts.
        reportEmptyAd(currentIndex)
        adStates[currentIndex] = AdEvent.Type.State.DidStartPlaying
        startedFlags[currentIndex] = true

        // Keeps an already recorded duration and otherwise takes the player's duration.
        if (durations[currentIndex] == null) {
            durations[currentIndex] = adPlayer?.duration
        }

        // Positions are prepared with the final duration before progress restarts at 0.0.
        positionTracker.prepare(adList[currentIndex], getCurrentAdDuration())
        progressTracker?.updateProgress(0.0)
        dispatchEvent(AdBreakEvent(adStates[currentIndex], adList[currentIndex], null))
        progressTracker?.tick()
        impressionsAndTrackingsReporting.reportImpressions(this, adList[currentIndex], true)
        palNonceHandler?.sendAdImpression()
    }

    /**
     * The module event is always sent, even with no current ad. Mute tracking needs a current ad.
     */
    private fun notifyVolumeChanged(volume: Float) {
        val adData = if (currentIndex == -1) null else adList[currentIndex]
        val extraAdData = mapOf(AdEvent.ExtraAdDataKeys.EVENT_VOLUME_KEY.rawValue to volume)
        dispatchModuleEvent(ModuleEventImpl(AdEvent.Type.Other.VolumeChanged, this, adData, extraAdData))

        if (adData == null) return

        // Report mute/unmute only when the muted state actually flips
        val trackingEventType = when {
            muted == true && volume > 0f && currentVolume > 0 -> {
                muted = false
                Tracking.EventType.UNMUTE
            }
            muted == false && (volume == 0f || currentVolume == 0) -> {
                muted = true
                Tracking.EventType.MUTE
            }
            else -> return
        }

        this.impressionsAndTrackingsReporting.reportTrackings(this, adData, getCurrentAdDuration(), trackingEventType, Tracking.MetricType.LINEAR_AD_METRIC, true)
    }
}
