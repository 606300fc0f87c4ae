package com.obleno.obfuscated.tracking

import androidx.activity.l_2
import com.ad.core.AdSDK
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import cutoff.CutoffBuilder
import cutoff.CutoffBuilderReset
import omsdk.OmsdkTracker
import session.AdSessionRegistry
import session.AppStateTracker
import session.DeviceVolumeManager

/**
 * Finishes the OMSDK ad session once, and stops global tracking when no active session remains.
 */
class ShutDownCoroutine(private val tracker: OmsdkTracker) : suspend (Any?) -> Unit {
  override suspend fun invoke(scope: Any?) {
    DefaultLogger.d("OmsdkTracker", "shutdown(): Calling OMSDK adSession.finish()")
    val adSession = tracker.adSession
    if (adSession != null) {

      val event = AnalyticsEvent(
        "omsdk-adSession-finish",
        "OMSDK",
        AnalyticsCollector.Level.INFO,
        emptyMap()
      )

      val analytics = AdSDK.analytics
      analytics?.log(event)
      // Guards against finishing twice, so cleanup and the finishSession call run at most once per
      // session.
      if (!adSession.finished) {
        adSession.pendingEvents.clear()
        if (!adSession.finished) {
          adSession.friendlyObstructions.clear()
        }
        adSession.finished = true
        l_2.e(adSession.events.getWebView(), "finishSession")
        val registry = AdSessionRegistry.instance
        // Taken before removal, so idle is detected only when this call drops the active count
        // from above zero to zero.
        val hadActiveSessions = registry.activeSessions.size > 0
        registry.sessions.remove(adSession)
        registry.activeSessions.remove(adSession)
        // the last active session is gone: stop all global tracking
        val becameIdle = hadActiveSessions && registry.activeSessions.size <= 0
        if (becameIdle) {
          val volumeManager = DeviceVolumeManager.getInstance()
          val cutoffBuilder = CutoffBuilder.instance
          val handler = CutoffBuilder.timerHandler
          // Stops the pending timer tick before the reset is posted, so no tick runs against
          // cleared listeners.
          if (handler != null) {
            handler.removeCallbacks(CutoffBuilder.tickRunnable)
            CutoffBuilder.timerHandler = null
          }
          cutoffBuilder.listeners.clear()
          CutoffBuilder.mainHandler.post(CutoffBuilderReset(cutoffBuilder))
          val appStateTracker = AppStateTracker.instance
          appStateTracker.observing = false
          appStateTracker.foreground = false
          appStateTracker.listener = null
          val volumeObserver = volumeManager.volumeObserver
          // The volume observer is unregistered only when idle, because other active sessions
          // still need it.
          volumeObserver.context.contentResolver.unregisterContentObserver(volumeObserver)
        }
        adSession.events.release()
        adSession.events = null
      }
    }

    // Set even when there was no session, so later skip events are ignored.
    tracker.finished = true
    val mediaEvents = tracker.mediaEvents
    mediaEvents?.adSessionHolder = null
  }
}
