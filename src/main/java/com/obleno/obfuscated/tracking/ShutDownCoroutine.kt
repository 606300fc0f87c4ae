/*
 * Finishes any ad session after logging an analytics event, then marks the tracker finished and
 * detaches the media events' session holder.
 */
package com.obleno.obfuscated.tracking

import com.ad.core.AdSDK
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import omsdk.OmsdkTracker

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

      // If analytics is null the event is skipped, but the session still finishes.
      val analytics = AdSDK.analytics
      analytics?.log(event)
      adSession.finish()
    }

    // Set even without a session, so later skips are ignored.
    tracker.finished = true
    val mediaEvents = tracker.mediaEvents
    mediaEvents?.adSessionHolder = null
  }
}
