package com.obleno.obfuscated.podcast

import android.content.Context
import android.media.AudioManager
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.AdBaseManagerListener
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.AdEvent.Type.Position
import com.ad.core.adBaseManager.AdEvent.Type.State
import com.ad.core.adBaseManager.internal.ImpressionsAndTrackingsReporting
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.macro.MacroContext
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.AdManagerModuleListener
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.ad.core.podcast.AdPodcastManager
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsCustomData
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.analytics.AnalyticsLifecycle
import com.obleno.common.macro.VASTErrorCode
import com.obleno.obfuscated.v.PodcastAdData
import com.obleno.player.InternalAdPlayer
import com.google.android.gms.internal.ads.AdAnalyticsHelper
import app.ads.events.ModuleEventImpl
import schedule.HostChoice
import tracking.AdBreakEvent
import tracking.ProgressTracker
import java.lang.ref.WeakReference
import kotlin.math.abs

class AdPodcastBreakManager(private val adPodcastManager: AdPodcastManager) : AdBaseManagerForModules, AdPlayer.Listener, ProgressTracker.Listener {

    private var listenerRef: WeakReference<AdBaseManagerListener>? = null

    private var adapterRef: WeakReference<AdBaseManagerAdapter>? = null

    override var adPlayer: AdPlayer? = null

    internal var isAttached = false

    override val currentTime: Double
        get() = adPlayer?.currentTime ?: 0.0

    override var analyticsLifecycle: AnalyticsLifecycle? = null

    override val adBaseManagerAdapter: WeakReference<AdBaseManagerAdapter>?
        get() {
            return adapterRef
        }

    internal var adCount = 0

    internal var currentAdBreak: PodcastAdData? = null

    private var previousTracker : ProgressTracker? = null
    private var tracker : ProgressTracker? = null

    private var extendedTracker: ProgressTracker? = null

    private var muted: Boolean? = null

    internal val adBreaks: ArrayList<PodcastAdData> = arrayListOf()
    internal val adModules: ArrayList<AdDataForModules> = arrayListOf()

    override val ads: List<AdDataForModules>
        get() = adModules

    private var extras: MutableMap<String, Any> = linkedMapOf()
    internal var moduleListeners = hashSetOf<WeakReference<AdManagerModuleListener?>>()

    internal val states: ArrayList<State> = arrayListOf()
    private val playedFlags: ArrayList<Boolean> = arrayListOf()
    private val durations: ArrayList<Double?> = arrayListOf()
    private val volumes: ArrayList<Boolean> = arrayListOf()

    private var insertIndex = -1
    internal var currentIndex = -1

    override val impressionsAndTrackingsReporting = ImpressionsAndTrackingsReporting()

    private var progressTracker = HostChoice(1, 0)

    override val palNonceHandler: PalNonceHandlerInterface?
        get() = null
    override val macroContext: MacroContext?
        get() = null
    override val videoViewId: Int?
        get() = null

    override val analyticsCustomData: AnalyticsCustomData?
        get() = analyticsLifecycle?.customData

    override fun setAnalyticsCustomData(data: AnalyticsCustomData?) {
        analyticsLifecycle = analyticsLifecycle?.let {
            AnalyticsLifecycle(data, it.id)
        } ?: AnalyticsLifecycle(data)
    }

    /**
     * Ignores calls when no ad is current or the index is out of range, so the parallel per-ad
     * lists are never indexed past their end.
     */
    fun updateState(state: State) {
        if (currentIndex < 0 || currentIndex > adModules.size - 1) {
            return
        }

        states[currentIndex] = state
        // Recording that playback began lets endCurrentAd emit DidFinishPlaying and skipAd choose
        // DidSkip over NotUsed.
        if (state == State.DidStartPlaying) {
            playedFlags[currentIndex] = true
        }

        dispatchEvent(AdBreakEvent(state, adModules[currentIndex], null))
    }

    /**
     * Any break already running is skipped first, so at most one break is active. Passing null
     * only clears the current break and index.
     */
    fun startAdBreak(adBreak: PodcastAdData?) {
        currentAdBreak?.let {
            skipAd()
        }

        currentAdBreak = adBreak
        if (adBreak == null) {
            currentIndex = -1
            return
        }

        // The index comes from an equality lookup in adBreaks, and every per-ad list (adModules,
        // states, playedFlags, durations, volumes) is read at that same index.
        currentIndex = adBreaks.indexOf(adBreak)
        currentAdBreak?.let {
            println("AdPodcastBreakManager::startCurrentAdBreak id=${it.adData?.id} duration=${it.adData?.duration}")

            // Both trackers are rewound so milestones from the previous break are not carried into
            // this one.
            progressTracker.reset()
            tracker?.reset()
            tracker?.setPosition(0.0)

            val ad = adModules[currentIndex]

            // Listeners receive Initialized, PreparingForPlay, ReadyForPlay, the Loaded positions
            // and then DidStartPlaying, in that order, with the state list updated before each
            // dispatch.
            var state: State = State.Initialized
            states[currentIndex] = state
            dispatchEvent(AdBreakEvent(state, ad, null))

            state = State.PreparingForPlay
            states[currentIndex] = state
            dispatchEvent(AdBreakEvent(state, ad, null))

            state = State.ReadyForPlay
            states[currentIndex] = state
            dispatchEvent(AdBreakEvent(state, ad, null))

            progressTracker.positionsFor(Position.Loaded)?.let { positions ->
                reportPositions(positions)
            }

            state = State.DidStartPlaying
            states[currentIndex] = state
            playedFlags[currentIndex] = true
            // The progress tracker is started with this ad's duration before DidStartPlaying goes
            // out, so later playhead updates map onto this ad.
            progressTracker.prepare(adModules[currentIndex], getAdDuration())
            dispatchEvent(AdBreakEvent(state, ad, null))
            tracker?.tick()

            // Earlier reporting state is cleared before impressions are sent for the new ad.
            impressionsAndTrackingsReporting.cleanup()
            impressionsAndTrackingsReporting.reportImpressions(this, ad, volumes.get(currentIndex))

            adPodcastManager.onAdBreakStarted()
        }
    }

    /**
     * Each position is both dispatched as an event and reported as a tracking for the current ad.
     */
    private fun reportPositions(positions: List<Position>) {
        positions.forEach { position ->
            dispatchEvent(AdBreakEvent(position, adModules[currentIndex], null))
            impressionsAndTrackingsReporting.reportTrackings(this, adModules[currentIndex], getAdDuration(),
                position,
                volumes[currentIndex]
            )
        }
    }

    fun attachPlayers(player: AdPlayer, extendedPlayer: InternalAdPlayer) {
        // Re-attaching removes this listener from the old player first, so callbacks are not
        // delivered twice.
        if (isAttached) {
            adPlayer?.removeListener(this)
            isAttached = false
        }

        adPlayer = player
        // Two trackers are kept: one for the main player and one for the extended player, which
        // insertExtendedAd swaps in.
        tracker = ProgressTracker(player).also {
            it.setListener(this)
        }

        extendedTracker = ProgressTracker(extendedPlayer).also {
            it.setListener(this)
        }

        dispatchEvent(AdBreakEvent(State.FirstAdWillInitialize, null, null))

        player.addListener(this)
        isAttached = true

        extendedPlayer.addListener(this)

        tracker?.start()
    }

    /**
     * Re-sends the stored state for the current ad, together with its trackings at the ad's
     * duration.
     */
    fun reportCurrentState() {
        if (currentIndex == -1) {
            return
        }

        val state = states.get(currentIndex)
        val volumeFlag = volumes[currentIndex]

        val ad = adModules[currentIndex]
        val position = getAdDuration()
        dispatchEvent(AdBreakEvent(state, ad, null))
        impressionsAndTrackingsReporting.reportTrackings(this, ad, position, state, volumeFlag)
    }

    fun endCurrentAd() {
        if (currentIndex == -1) {
            return
        }

        println("AdPodcastBreakManager::endCurrentAd id=${currentAdBreak?.adData?.id} duration=${currentAdBreak?.adData?.duration}")

        // Force the tracker to detach
        tracker?.tick()
        tracker?.stop()
        tracker?.tick()

        // DidFinishPlaying is sent only for an ad that actually started. Completed is always sent.
        if (playedFlags.get(currentIndex)) {
            updateState(State.DidFinishPlaying)
        }

        updateState(State.Completed)

        adPodcastManager.onAdBreakEnded()

        // Reset
        currentIndex = -1
    }

    fun insertExtendedAd(ad: AdDataForModules) {
        // The extended ad goes right after the current one. With no current ad (-1) it goes at
        // index 0.
        insertIndex = currentIndex + 1
        println("AdPodcastBreakManager::insertExtendedAd at $insertIndex ParametersString=${ad.adParametersString} Companion=${ad.hasFoundCompanion}")

        // End current ad if it has not completed yet
        if (currentIndex != -1 && states[currentIndex] != State.Completed) {
            // Seeking to the break's start plus its duration moves the main player past the break
            // before it is ended. For example, a break at 120 s lasting 30 s seeks to 150 s.
            currentAdBreak?.let { adBreak ->
                adBreak.positionInSeconds?.let { position ->
                    adBreak.adData?.duration?.let { duration ->
                        adPlayer?.seekTo(duration + position)
                        adPodcastManager.update()
                    }
                }
            }

            endCurrentAd()
        }

        val adBreak = PodcastAdData(ad)
        // All six per-ad lists get an entry at insertIndex here and lose it in removeInsertedAd,
        // keeping them aligned.
        adModules.add(insertIndex, ad)
        adBreaks.add(insertIndex, PodcastAdData(ad))

        // A zero player volume or a zero system music volume counts as muted. This gives the
        // baseline used for MUTE/UNMUTE reporting.
        volume = getSystemVolume()
        muted = adPlayer?.volume == 0f || volume == 0
        states.add(insertIndex, State.Initialized)
        playedFlags.add(insertIndex, false)
        durations.add(insertIndex, null)
        // The flag stored here is passed as the per-ad volume flag to impression, tracking and
        // error reporting.
        volumes.add(insertIndex, true)

        adCount++

        // Start
        previousTracker = tracker
        tracker = extendedTracker?.also { it.start() }
        startAdBreak(adBreak)
    }

    /**
     * Does nothing when no ad has been inserted (insertIndex is -1).
     */
    fun removeInsertedAd() {
        if (insertIndex == -1) {
            return
        }

        endCurrentAd()

        adModules.removeAt(insertIndex)
        adBreaks.removeAt(insertIndex)

        states.removeAt(insertIndex)
        playedFlags.removeAt(insertIndex)
        durations.removeAt(insertIndex)
        volumes.removeAt(insertIndex)

        adCount--

        // Clean extended ad tracker
        extendedTracker?.let { tracker ->
            if (tracker.isRunning) {
                tracker.handler.removeCallbacks(tracker.tickRunnable)
                tracker.isRunning = false
            }
        }

        // Restore previous tracker
        tracker = previousTracker
        previousTracker = null
        insertIndex = -1
    }

    override fun onTrackerEvent() = Unit

    /**
     * Adds one of the podcast's ad breaks; [reportPlayback] is its per-ad flag for firing the
     * ad's pings while it plays.
     */
    fun addAdBreak(adBreak: PodcastAdData, reportPlayback: Boolean) {
        adBreaks.add(adBreak)
        adModules.add(adBreak.adData)
        states.add(State.Initialized)
        playedFlags.add(false)
        durations.add(null)
        volumes.add(reportPlayback)
        adCount++
        addAd(adBreak.adData)
    }

    override fun addAd(adData: AdDataForModules) {
        notifyModules(ModuleEventImpl(AdEvent.Type.Other.AdAdded, this, adData))
    }

    override fun skipAd() {
        if (currentIndex == -1) {
            return
        }

        // An ad that began playing is marked skipped. One that never started is marked unused.
        states.set(
            currentIndex,
            if (playedFlags[currentIndex]) State.DidSkip else State.NotUsed
        )

        // Detach tracker asap
        tracker?.tick()
        tracker?.stop()
        tracker?.tick()
        reportCurrentState()

        // Force track end
        if (adPodcastManager.isPlayingExtendedAd) {
            removeInsertedAd()
        } else {
            currentAdBreak?.let { adBreak ->
                adBreak.positionInSeconds?.let { position ->
                    adBreak.adData?.duration?.let { duration ->
                        adPlayer?.seekTo(duration + position)
                    }
                }
            }
        }
    }

    override fun onProgress(playhead: Double) {
        if (currentIndex == -1) {
            return
        }

        val adDuration = getAdDuration()
        // This also rejects NaN and zero durations, which would make the ratio below undefined or
        // infinite.
        if (!(adDuration > 0)) {
            return
        }

        // A playhead within 0.3 s of the end counts as fully complete, so the final milestone
        // fires even if playback stops slightly short. For example, with 30 s, 29.8 gives 1.0 and
        // 15 gives 0.5.
        val progress = when {
            abs(playhead - adDuration) < 0.3 -> 1.0
            else -> playhead / adDuration
        }
        progressTracker.positionsAt(progress)?.let { positions ->
            reportPositions(positions)
        }
    }

    fun getAdDuration(): Double {
        if (this.currentIndex == -1) {
            return 0.0
        }

        // A duration stored for this ad takes precedence over the ad's own duration. If neither is
        // set, 0.0 is returned.
        val adDuration = if (this.durations[this.currentIndex] != null) {
            this.durations[this.currentIndex]
        } else {
            this.adModules[this.currentIndex].duration
        }

        return adDuration ?: 0.0
    }

    fun notifyModules(adModuleEvent: ModuleEventImpl) {
        for (moduleListener in this.moduleListeners) {
            moduleListener.get()?.onModuleEventReceived(this, adModuleEvent)
        }
    }

    /**
     * The main listener is notified first, then every module listener. Listeners that have been
     * collected are skipped.
     */
    fun dispatchEvent(event: AdBreakEvent) {
        listenerRef?.get()?.onEventReceived(this, event)
        for (moduleListener in moduleListeners) {
            moduleListener.get()?.onEventReceived(this, event)
        }
    }

    /**
     * Last read system music volume. 5 is used when no application context is available.
     */
    internal var volume = 5
    /**
     * The volume last handed to handleVolumeChange: the player's volume times the system music
     * volume, so a change of either is noticed.
     */
    internal var lastVolume: Float? = null

    internal fun computeVolume(): Float = (adPlayer?.volume ?: 1f) * getSystemVolume()

    fun getSystemVolume(): Int {
        AdSDK.applicationContext?.let {
            val audioManager = it.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        }

        return 5
    }

    override fun setAdapter(adapter: AdBaseManagerAdapter) {
        adapterRef = WeakReference(adapter)
    }

    override fun setListener(listener: AdBaseManagerListener) {
        listenerRef = WeakReference(listener)
    }

    override fun onBuffering() {
        UtilsPhone.runIfOnMainThread {
            if (!isAttached || currentIndex == -1) {
                return@runIfOnMainThread
            }

            // Ticking before pausing records progress up to the moment buffering began.
            states[currentIndex] = State.WillStartBuffering
            tracker?.tick()
            dispatchEvent(AdBreakEvent(states[currentIndex], adModules.get(currentIndex), null))
            tracker?.pause()
        }
    }

    override fun onBufferingFinished() {
        UtilsPhone.runIfOnMainThread {
            if (!isAttached || currentIndex == -1) {
                return@runIfOnMainThread
            }

            // The tracker is resumed before the tick, so the tick measures from the point playback
            // continued.
            states[currentIndex] = State.DidFinishBuffering
            tracker?.resume()
            dispatchEvent(AdBreakEvent(states[currentIndex], adModules.get(currentIndex), null))
            tracker?.tick()
        }
    }

    override fun onEnded() {
        UtilsPhone.runIfOnMainThread {
            if (!isAttached) {
                return@runIfOnMainThread
            }

            endCurrentAd()
        }
    }

    override fun onError(error: String) {
        UtilsPhone.runIfOnMainThread {
            if (!isAttached) {
                return@runIfOnMainThread
            }

            // Analytics is logged even when no ad is current. The ad is then null through
            // getOrNull, and the message is cut to 200 characters.
            val message = error ?: "Unknown error"

            // Log to analytics
            val ad = adModules.getOrNull(currentIndex)
            val customData = buildMap {
                putAll(AdAnalyticsHelper.defaultParams(this@AdPodcastBreakManager, ad, null))
                put("error", "${SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue}")
                put("errorMessage", message.take(200))
                put("vastError", VASTErrorCode.GENERAL_LINEAR_ERROR.toInt().toString())
            }
            val analyticsEvent = AnalyticsEvent(
                "ad-podcast-manager-error",
                "ADREN",
                AnalyticsCollector.Level.ERROR,
                customData,
                analyticsLifecycle?.customData?.params?.toMap()
            )
            AdSDK.analytics?.log(analyticsEvent)

            if (currentIndex == -1) {
                return@runIfOnMainThread
            }

            // Error trackings and error events are sent only while an ad is current.
            adModules[currentIndex].let { _ad ->
                impressionsAndTrackingsReporting.reportErrors(this@AdPodcastBreakManager, _ad, null, volumes[currentIndex])

                // Notify Listeners
                val eventError = Error(message)
                val playerState = UtilsPhone.getErrorEventTypeFromPlayer(adPlayer)
                val event = AdBreakEvent(playerState, _ad, null)
                this@AdPodcastBreakManager.listenerRef?.get()?.onEventErrorReceived(this@AdPodcastBreakManager, event, eventError)
                for (moduleListener in moduleListeners) {
                    moduleListener.get()?.onEventErrorReceived(this@AdPodcastBreakManager, event, eventError)
                }
            }
        }
    }

    override fun onLoading(integer: Int?) {
        UtilsPhone.runIfOnMainThread {
            if (!isAttached || currentIndex == -1) {
                return@runIfOnMainThread
            }

            tracker?.pause()
        }
    }

    override fun onLoadingFinished(integer: Int?) {
        UtilsPhone.runIfOnMainThread {
            if (!isAttached || currentIndex == -1) {
                return@runIfOnMainThread
            }

            tracker?.resume()
        }
    }

    override fun onPause() {
        UtilsPhone.runIfOnMainThread {
            if (!isAttached || currentIndex == -1) {
                return@runIfOnMainThread
            }

            // Ticking around the pause captures progress up to the pause before the state is
            // re-reported.
            states[currentIndex] = State.DidPausePlaying
            tracker?.tick()
            tracker?.pause()
            tracker?.tick()
            reportCurrentState()
        }
    }

    override fun onPlay() = Unit

    override fun onResume() {
        UtilsPhone.runIfOnMainThread {
            if (!isAttached || currentIndex == -1) {
                return@runIfOnMainThread
            }

            // Mark as playing
            states[currentIndex] = State.DidResumePlaying
            tracker?.resume()
            reportCurrentState()
            tracker?.tick()
        }
    }

    override fun onSeekToTrackEnd(index: Int) = Unit

    override fun onVolumeChanged(volumeLevel: Float) {
        UtilsPhone.runIfOnMainThread {
            super.onVolumeChanged(volumeLevel)
            handleVolumeChange(this@AdPodcastBreakManager, volumeLevel, volume)
        }
    }

    /**
     * A muted value of null means no baseline has been set by insertExtendedAd yet, so neither
     * MUTE nor UNMUTE is reported until one is.
     */
    internal fun handleVolumeChange(manager: AdPodcastBreakManager, volume: Float, systemVolume: Int) {
        if (currentIndex == -1) {
            return
        }

        val isEndCardEvent = volumes.get(currentIndex)
        val ad = if (currentIndex == -1) null else adModules[currentIndex]

        // Notify
        manager.notifyModules(ModuleEventImpl(AdEvent.Type.Other.VolumeChanged, this, ad, mapOf(AdEvent.ExtraAdDataKeys.EVENT_VOLUME_KEY.rawValue to volume)))

        if (ad == null) {
            return
        }

        // Unmute requires both player and system volume above zero. Either one at zero counts as
        // mute.
        if (this.muted == true && volume > 0 && systemVolume > 0) {
            // Unmuted
            muted = false
            impressionsAndTrackingsReporting.reportTrackings(this, ad, getAdDuration(), Tracking.EventType.UNMUTE, Tracking.MetricType.LINEAR_AD_METRIC, isEndCardEvent)
        } else if (this.muted == false && (volume == 0f || systemVolume == 0)) {
            // Muted
            muted = true
            impressionsAndTrackingsReporting.reportTrackings(this, ad, getAdDuration(), Tracking.EventType.MUTE, Tracking.MetricType.LINEAR_AD_METRIC, isEndCardEvent)
        }
    }
}
