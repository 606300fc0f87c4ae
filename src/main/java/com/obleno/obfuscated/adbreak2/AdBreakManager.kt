/*
 * Runs one ad break. Each call to startAdPlayback appends the ad to parallel per-ad lists and
 * steps it through Initialized, PreparingForPlay, ReadyForPlay and DidStartPlaying, sending an
 * AdBreakEvent to listeners at each step. Player callbacks for buffering, pause, resume, end,
 * error and volume run through UtilsPhone.runIfOnMainThread and change the state slot at
 * currentIndex before dispatching. Progress is turned into a fraction of the ad's duration and
 * passed to positionSchedule; any positions it returns go to listeners and to reporting as
 * tracking events. Callbacks that index the per-ad lists first check that currentIndex is not -1,
 * and most also require active.
 */
package com.obleno.obfuscated.adbreak2

import android.os.SystemClock
import app.ads.events.ModuleEventImpl
import schedule.HostChoice
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManagerAdapter
import com.ad.core.adBaseManager.AdBaseManagerListener
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.AdEvent.Type
import com.ad.core.adBaseManager.AdFormat
import com.ad.core.adBaseManager.internal.ImpressionsAndTrackingsReporting
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.macro.MacroContext
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.AdDataForModules
import com.ad.core.module.AdManagerModuleListener
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.ad.core.utils.phone.UtilsPhone
import com.obleno.common.AdPlayer
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsCustomData
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.analytics.AnalyticsLifecycle
import com.obleno.common.macro.VASTErrorCode
import com.google.android.gms.internal.ads.AdAnalyticsHelper
import java.lang.ref.WeakReference
import tracking.AdBreakEvent
import tracking.ProgressTracker
import kotlin.math.abs

/**
 * Acts as the ad manager seen by modules, the listener of the ad player and the listener of the
 * progress tracker, so its state is driven from all three directions.
 */
internal class AdBreakManager : AdBaseManagerForModules, AdPlayer.Listener, ProgressTracker.Listener {
    /**
     * Listener and adapter are held weakly, so once their owner is collected the ?.get() calls
     * skip them without error.
     */
    private var listenerRef: WeakReference<AdBaseManagerListener>? = null
    private var adapterRef: WeakReference<AdBaseManagerAdapter>? = null
    override var adPlayer: AdPlayer? = null
    internal var active: Boolean = false
    internal var adCount: Int = 0
    internal var tracker: ProgressTracker? = null
    /**
     * Null means the mute state is unknown. In that case neither mute branch in onVolumeChanged
     * matches, so no MUTE or UNMUTE tracking fires until startAdPlayback sets a value from the
     * player volume.
     */
    private var muted: Boolean? = null
    /**
     * Index i here lines up with states[i], startedFlags[i], durations[i] and linearFlags[i],
     * because startAdPlayback appends to all five together. Nothing in this class removes entries.
     */
    private val adList: ArrayList<AdDataForModules> = arrayListOf()
    /**
     * Holds only NORMAL-format ads. It is replaced by a new copy on each addition instead of being
     * changed in place, so a list already returned by ads does not change under its reader. It
     * starts empty because adList is empty when it is built.
     */
    private var normalAds: List<AdDataForModules> = adList.toList()
    /**
     * WeakReference does not override equals, so two separate references to the same module count
     * as two entries and would each be notified.
     */
    internal var moduleListeners: HashSet<WeakReference<AdManagerModuleListener>> = hashSetOf()
    internal val states: ArrayList<Type.State> = arrayListOf()
    internal val startedFlags: ArrayList<Boolean> = arrayListOf()
    /**
     * Null means the caller gave no duration. At DidStartPlaying a null entry is filled from
     * adPlayer.duration, and getDuration2 then falls back to the ad's own duration.
     */
    internal val durations: ArrayList<Double?> = arrayListOf()
    internal val linearFlags: ArrayList<Boolean> = arrayListOf()
    /**
     * Keyed by ad id. startAdPlayback attaches the stored value to an ad whose id matches. This
     * class never writes to the map.
     */
    internal val companions: LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * -1 means no ad has started yet. Otherwise it indexes the last-started entry in the parallel
     * lists.
     */
    internal var currentIndex: Int = -1
    internal var reporting: ImpressionsAndTrackingsReporting = ImpressionsAndTrackingsReporting()
    /**
     * Reset and prepared for each ad in startAdPlayback, and queried for positions by onProgress
     * and at ReadyForPlay.
     */
    internal var positionSchedule: HostChoice = HostChoice(1, 0)
    override var analyticsLifecycle: AnalyticsLifecycle? = null
    override var macroContext: MacroContext? = null
    override var videoViewId: Int? = null

    override val adBaseManagerAdapter: WeakReference<AdBaseManagerAdapter>?
        get() = this.adapterRef

    override val ads: List<AdDataForModules>
        get() = this.normalAds

    override val analyticsCustomData: AnalyticsCustomData?
        get() = this.analyticsLifecycle?.customData

    override val currentTime: Double
        get() = adPlayer?.currentTime ?: 0.0

    override val impressionsAndTrackingsReporting: ImpressionsAndTrackingsReporting
        get() = this.reporting

    /**
     * This manager provides no PAL nonce handler.
     */
    override val palNonceHandler: PalNonceHandlerInterface?
        get() = null

    override fun onTrackerEvent() {}

    /**
     * Does not put the ad into adList or ads. It only forwards an AdAdded module event to the
     * module listeners.
     */
    override fun addAd(ad: AdDataForModules) {
        notifyModules(event = ModuleEventImpl(Type.Other.AdAdded, this, ad))
    }

    override fun setAdapter(adapter: AdBaseManagerAdapter) {
        this.adapterRef = WeakReference(adapter)
    }

    /**
     * When a lifecycle already exists, its id is carried into the replacement, so later analytics
     * events keep the same lifecycle id. Only the first call builds a lifecycle without an
     * explicit id.
     */
    override fun setAnalyticsCustomData(customData: AnalyticsCustomData?) {
        this.analyticsLifecycle = analyticsLifecycle?.let {
            AnalyticsLifecycle(customData = customData, id = it.id)
        } ?: run {
            AnalyticsLifecycle(customData = customData)
        }
    }

    override fun setListener(listener: AdBaseManagerListener) {
        this.listenerRef = WeakReference(listener)
    }

    /**
     * Example: with a duration of 30.0, a progress of 15.0 gives 0.5 and a progress of 29.8 snaps
     * to 1.0. When the duration is 0, which happens when no duration is known, nothing is
     * dispatched, so there is never a division by zero.
     */
    override fun onProgress(progress: Double) {
        if (this.currentIndex != -1) {
            val duration = getDuration2()
            if (duration > 0) {
                // A time within 0.3s of the duration counts as the end of the ad
                val normalized = if (abs(progress - duration) < 0.3) 1.0 else progress / duration
                val triggered = positionSchedule.positionsAt(normalized)
                triggered?.let { dispatchPositions(positions = it) }
            }
        }
    }

    /**
     * The tracker is ticked on both sides of stop. DidFinishPlaying is sent only if the ad reached
     * DidStartPlaying, and Completed is always sent for a current ad. This method does not check
     * active; onEnded does.
     */
    fun completeCurrentAd() {
        if (this.currentIndex != -1) {
            val tracker = this.tracker
            tracker?.tick()
            tracker?.stop()
            tracker?.tick()
            if (startedFlags[this.currentIndex]) {
                updateState(state = Type.State.DidFinishPlaying)
            }
            updateState(state = Type.State.Completed)
        }
    }

    /**
     * The primary listener is notified first, then every module listener whose referent is still
     * alive.
     */
    fun notifyListeners(event: AdBreakEvent) {
        this.listenerRef?.get()?.onEventReceived(this, event)
        this.moduleListeners.forEach { listenerRef ->
            listenerRef.get()?.onEventReceived(this, event)
        }
    }

    /**
     * Module-only events; the primary listener does not receive these.
     */
    fun notifyModules(event: ModuleEventImpl) {
        this.moduleListeners.forEach { listenerRef ->
            listenerRef.get()?.onModuleEventReceived(this, event)
        }
    }

    /**
     * Fallback order is the stored duration, then the ad's own duration, then 0.0. Example: a
     * stored null with ad.duration 15.0 returns 15.0.
     */
    fun getDuration2(): Double {
        return if (currentIndex == -1) {
            0.0
        } else {
            durations[currentIndex] ?: adList[currentIndex].duration ?: 0.0
        }
    }

    /**
     * The state is set and the tracker ticked before listeners hear WillStartBuffering, and the
     * tracker is paused only after the notification.
     */
    override fun onBuffering() {
        UtilsPhone.runIfOnMainThread {
            if (this@AdBreakManager.active && this@AdBreakManager.currentIndex != -1) {
                states[this@AdBreakManager.currentIndex] = Type.State.WillStartBuffering
                tracker?.tick()
                notifyListeners(
                    event = AdBreakEvent(
                        type = states[this@AdBreakManager.currentIndex],
                        ad = adList[this@AdBreakManager.currentIndex],
                        customData = null,
                    ),
                )
                tracker?.pause()
            }
        }
    }

    /**
     * Mirror of onBuffering in reverse order: the tracker resumes before listeners are told, then
     * ticks afterwards.
     */
    override fun onBufferingFinished() {
        UtilsPhone.runIfOnMainThread {
            if (this@AdBreakManager.active && this@AdBreakManager.currentIndex != -1) {
                states[this@AdBreakManager.currentIndex] = Type.State.DidFinishBuffering
                tracker?.resume()
                notifyListeners(
                    event = AdBreakEvent(
                        type = states[this@AdBreakManager.currentIndex],
                        ad = adList[this@AdBreakManager.currentIndex],
                        customData = null,
                    ),
                )
                tracker?.tick()
            }
        }
    }

    /**
     * Ignored while the break is inactive. Otherwise it ends the current ad through
     * completeCurrentAd.
     */
    override fun onEnded() {
        UtilsPhone.runIfOnMainThread {
            if (this@AdBreakManager.active) {
                completeCurrentAd()
            }
        }
    }

    /**
     * Analytics are logged whenever the break is active, even with no current ad; in that case
     * getOrNull(-1) gives null ad data. VAST error reporting and the error callbacks to listeners
     * run only when an ad is current.
     */
    override fun onError(error: String) {
        UtilsPhone.runIfOnMainThread {
            if (this@AdBreakManager.active) {
                val errorMessage = error ?: "Unknown error"
                val adData = adList.getOrNull(currentIndex)
                val params = mutableMapOf<String, String>()
                params.putAll(
                    AdAnalyticsHelper.defaultParams(
                        this@AdBreakManager,
                        adData,
                        null,
                    )
                )
                params["error"] = SDKError.SDKErrorCode.PLAYBACK_ERROR.rawValue.toString()
                // The message is cut to its first 200 characters before logging.
                params["errorMessage"] = errorMessage.take(200)
                params["vastError"] = VASTErrorCode.GENERAL_LINEAR_ERROR.toInt().toString()
                AdSDK.analytics?.log(
                    AnalyticsEvent(
                        id = "ad-manager-error",
                        category = "ADREN",
                        level = AnalyticsCollector.Level.ERROR,
                        params = params,
                        customParams = analyticsLifecycle?.customData?.params?.toMutableMap(),
                    )
                )
                if (this@AdBreakManager.currentIndex != -1) {
                    val ad = this@AdBreakManager.adList[this@AdBreakManager.currentIndex]
                    reporting.reportErrors(
                        adBaseManagerForModules = this@AdBreakManager,
                        ad = ad,
                        vastErrorCode = null,
                        shouldFire = true,
                    )
                    val exception = Error(errorMessage)
                    // The event type is derived from the player's state rather than fixed, and the
                    // same event and exception go to the primary listener and then to every module
                    // listener.
                    val eventType = UtilsPhone.getErrorEventTypeFromPlayer(adPlayer)
                    val event = AdBreakEvent(type = eventType, ad = ad, customData = null)
                    this@AdBreakManager.listenerRef?.get()
                        ?.onEventErrorReceived(this@AdBreakManager, event, exception)
                    this@AdBreakManager.moduleListeners.forEach { listenerRef ->
                        listenerRef.get()
                            ?.onEventErrorReceived(this@AdBreakManager, event, exception)
                    }
                }
            }
        }
    }

    /**
     * Only pauses the tracker. No state change or event is sent while the player loads.
     */
    override fun onLoading(percent: Int?) {
        UtilsPhone.runIfOnMainThread {
            if (this@AdBreakManager.active && this@AdBreakManager.currentIndex != -1) {
                tracker?.pause()
            }
        }
    }

    override fun onLoadingFinished(percent: Int?) {
        UtilsPhone.runIfOnMainThread {
            if (this@AdBreakManager.active && this@AdBreakManager.currentIndex != -1) {
                tracker?.resume()
            }
        }
    }

    /**
     * Sets DidPausePlaying and pauses the tracker between two ticks. dispatchCurrentState then
     * notifies listeners and reports the matching tracking.
     */
    override fun onPause() {
        UtilsPhone.runIfOnMainThread {
            if (this@AdBreakManager.active && this@AdBreakManager.currentIndex != -1) {
                states[this@AdBreakManager.currentIndex] = Type.State.DidPausePlaying
                tracker?.tick()
                tracker?.pause()
                tracker?.tick()
                dispatchCurrentState()
            }
        }
    }

    override fun onPlay() {}

    /**
     * The tracker resumes before DidResumePlaying is dispatched and is ticked afterwards.
     */
    override fun onResume() {
        UtilsPhone.runIfOnMainThread {
            if (this@AdBreakManager.active && this@AdBreakManager.currentIndex != -1) {
                states[this@AdBreakManager.currentIndex] = Type.State.DidResumePlaying
                tracker?.resume()
                dispatchCurrentState()
                tracker?.tick()
            }
        }
    }

    override fun onSeekToTrackEnd(index: Int) {}

    /**
     * Not gated by active. Modules always get VolumeChanged, with a null ad when nothing is
     * current. Mute tracking fires only on a transition: for example, muted true and volume 0.5
     * flips muted to false and reports UNMUTE, while repeated zero volumes report MUTE only once.
     */
    override fun onVolumeChanged(volume: Float) {
        UtilsPhone.runIfOnMainThread {
            super.onVolumeChanged(volume)
            val newVolume = volume
            val isLinear = linearFlags.getOrNull(currentIndex) ?: false
            val ad = adList.getOrNull(currentIndex)
            notifyModules(
                ModuleEventImpl(
                    Type.Other.VolumeChanged,
                    this@AdBreakManager,
                    ad,
                    mapOf(AdEvent.ExtraAdDataKeys.EVENT_VOLUME_KEY.rawValue to volume),
                ),
            )
            if (ad != null) {
                when {
                    (muted == true) && (newVolume > 0.0f) -> {
                        this@AdBreakManager.muted = false
                        // adDuration receives the ad's duration from getDuration2, not the
                        // playback time.
                        val position = getDuration2()
                        reporting.reportTrackings(
                            adBaseManagerForModules = this@AdBreakManager,
                            ad = ad,
                            adDuration = position,
                            eventType = Tracking.EventType.UNMUTE,
                            metricType = Tracking.MetricType.LINEAR_AD_METRIC,
                            shouldFire = true,
                        )
                    }

                    (this@AdBreakManager.muted == false) && (newVolume == 0.0f) -> {
                        this@AdBreakManager.muted = true
                        val position = getDuration2()
                        reporting.reportTrackings(
                            adBaseManagerForModules = this@AdBreakManager,
                            ad = ad,
                            adDuration = position,
                            eventType = Tracking.EventType.MUTE,
                            metricType = Tracking.MetricType.LINEAR_AD_METRIC,
                            shouldFire = true,
                        )
                    }
                }
            }
        }
    }

    /**
     * An ad that never reached DidStartPlaying is marked NotUsed instead of DidSkip. Like
     * completeCurrentAd, this does not check active.
     */
    override fun skipAd() {
        if (this.currentIndex != -1) {
            states[currentIndex] = if (startedFlags[currentIndex]) Type.State.DidSkip else Type.State.NotUsed
            tracker?.tick()
            tracker?.stop()
            tracker?.tick()
            dispatchCurrentState()
        }
    }

    /**
     * timing is a SystemClock.uptimeMillis reference point. Each event delay is the milliseconds
     * since it, so timing = now - 250 gives delays of about 250, and a null timing gives 0. All
     * steps run in one call, so listeners see Initialized through DidStartPlaying in sequence.
     */
    fun startAdPlayback(
        ad: AdDataForModules,
        duration: Double?,
        timing: Long?,
        isLinearCompanion: Boolean
    ) {
        // 1. If there is a current ad not completed, complete it
        if (this.currentIndex != -1 && states[this.currentIndex] != Type.State.Completed) {
            // The previous ad's end events are sent before the new ad's Initialized, so listeners
            // never see two ads open at once.
            completeCurrentAd()
        }

        // 2. Attach any stored ad companions
        ad.id?.let { id ->
            companions[id]?.let { companionId ->
                ad.addAdCompanion(companionId)
            }
        }

        // 3. If the ad is NORMAL format, keep track of it in 'normalAds'
        if (ad.adFormat == AdFormat.NORMAL) {
            val newNormalList = normalAds.toMutableList()
            newNormalList.add(ad)
            normalAds = newNormalList.toList()
        }

        // ------------------------------------------------------------
        // 4. Prepare fields for the newly started ad
        // ------------------------------------------------------------
        adList.add(ad)
        // currentIndex is incremented rather than set to adList.size - 1, so it only matches the new
        // entry while every ad goes through this method.
        currentIndex++
        muted = adPlayer?.volume == 0.0f
        // Counts every ad started in this break, including non-NORMAL formats.
        adCount++
        states.add(Type.State.Initialized)
        startedFlags.add(false)
        durations.add(duration)
        linearFlags.add(isLinearCompanion)

        // 5. Compute the initial Initialized event timing
        val startInitializedDelay = timing?.let { (SystemClock.uptimeMillis() - it) } ?: 0L

        // 6. Notify Events.Initialized
        notifyListeners(
            AdBreakEvent(
                type = states[currentIndex],
                ad = adList[currentIndex],
                customData = mapOf(
                    AdEvent.ExtraAdDataKeys.EVENT_DELAY_KEY.rawValue
                            to startInitializedDelay
                )
            )
        )

        // ------------------------------------------------------------
        // 7. Prepare and set up for Events.PreparingForPlay
        // ------------------------------------------------------------
        tracker?.reset()
        // The tracker, reporting and position schedule are reset for each new ad before
        // PreparingForPlay is announced.
        reporting.cleanup()
        positionSchedule.reset()
        states[currentIndex] = Type.State.PreparingForPlay

        // Calculate delay since the timing start
        val prepareForPlayDelay = timing?.let { (SystemClock.uptimeMillis() - it) } ?: 0L

        // Notify Events.PreparingForPlay
        notifyListeners(
            AdBreakEvent(
                type = states[currentIndex],
                ad = adList[currentIndex],
                customData = mapOf(
                    AdEvent.ExtraAdDataKeys.EVENT_DELAY_KEY.rawValue
                            to prepareForPlayDelay
                )
            )
        )

        // ------------------------------------------------------------
        // 8. Final setup for Events.ReadyForPlay
        // ------------------------------------------------------------
        val readyForPlayDelay = timing?.let { (SystemClock.uptimeMillis() - it) } ?: 0L
        // Listeners are told ReadyForPlay first. The also block then dispatches any Loaded
        // positions for this ad.
        states[currentIndex] = Type.State.ReadyForPlay

        // Notify Events.ReadyForPlay
        notifyListeners(
            AdBreakEvent(
                type = states[currentIndex],
                ad = adList[currentIndex],
                customData = mapOf(
                    AdEvent.ExtraAdDataKeys.EVENT_DELAY_KEY.rawValue
                            to readyForPlayDelay
                )
            )
        ).also {
            // Dispatch any positions scheduled for "Loaded"
            positionSchedule.positionsFor(Type.Position.Loaded)?.let(::dispatchPositions)
        }

        // ------------------------------------------------------------
        // 9. DidStartPlaying (final step)
        // ------------------------------------------------------------
        states[currentIndex] = Type.State.DidStartPlaying
        // Set here so that a later completeCurrentAd or skipAd picks DidFinishPlaying or DidSkip
        // instead of NotUsed.
        startedFlags[currentIndex] = true

        // If the duration was never set, use the adPlayer's reported duration
        if (durations[currentIndex] == null) {
            // The player's duration is used only when the caller passed none.
            durations[currentIndex] = adPlayer?.duration
        }

        // Start dispatching position triggers
        val actualDuration = getDuration2()
        // Must run after the duration fallback above, so the schedule is prepared with the
        // resolved duration rather than null.
        positionSchedule.prepare(
            ad = adList[this.currentIndex],
            duration = actualDuration
        )

        // Start tracking the ad progress
        val startTime = timing?.let { (SystemClock.uptimeMillis() - it) } ?: 0L
        // The tracker starts before DidStartPlaying is announced, using the elapsed delay
        // converted to a seconds timestamp.
        tracker?.start(startTime.toSecondsTimestamp())

        // Notify Events.DidStartPlaying
        notifyListeners(
            AdBreakEvent(
                type = states[this.currentIndex],
                ad = adList[this.currentIndex],
                customData = mapOf(
                    AdEvent.ExtraAdDataKeys.EVENT_DELAY_KEY.rawValue to startTime
                )
            )
        )

        // Finally, tick the progress tracker and report impressions
        tracker?.tick()
        // Impressions are reported last, after listeners have seen DidStartPlaying and the tracker
        // has ticked once.
        reporting.reportImpressions(
            adBaseManagerForModules = this,
            ad = adList[this.currentIndex],
            shouldFire = true,
        )
    }

    override fun onTrackChanged(index: Int) {
        super.onTrackChanged(index)
    }

    override fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int) {
        super.onVideoSizeChanged(player, width, height)
    }

    override fun onMetadata(metadata: List<AdPlayer.MetadataItem>) {
        super.onMetadata(metadata)
    }

    /**
     * The range check guards the indexing: with an empty adList the range 0..-1 is empty, so
     * nothing is updated or sent. Setting DidStartPlaying here also marks the ad as started.
     */
    fun updateState(state: Type.State) {
        if (currentIndex in 0..adList.size - 1) {
            states[currentIndex] = state
            if (state == Type.State.DidStartPlaying) {
                startedFlags[currentIndex] = true
            }
            notifyListeners(AdBreakEvent(state, adList[currentIndex], null))
        }
    }

    /**
     * Each position is first sent to listeners, then reported as a tracking against the current
     * ad's duration. Callers must ensure currentIndex is valid, because it is used directly.
     */
    fun dispatchPositions(positions: List<Type.Position>) {
        positions.forEach { position ->
            notifyListeners(AdBreakEvent(position, adList[currentIndex], null))
            reporting.reportTrackings(
                adBaseManagerForModules = this,
                ad = adList[currentIndex],
                adDuration = getDuration2(),
                position = position,
                shouldFire = true,
            )
        }
    }

    /**
     * Requires a valid currentIndex, which every caller checks first. Listeners are notified
     * before the state's tracking is reported.
     */
    fun dispatchCurrentState() {
        val state = states[currentIndex]
        val isLinear = linearFlags[currentIndex]
        val ad = adList[currentIndex]
        val duration = getDuration2()
        notifyListeners(AdBreakEvent(state, ad, null))
        reporting.reportTrackings(
            adBaseManagerForModules = this,
            ad = ad,
            adDuration = duration,
            state = state,
            shouldFire = true,
        )
    }
}
