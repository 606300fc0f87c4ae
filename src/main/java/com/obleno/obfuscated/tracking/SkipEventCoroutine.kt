/*
 * Reports a skip to the tracker's media events, logging twice, but only within the
 * started-to-finished window guarded below.
 */
package com.obleno.obfuscated.tracking

import com.obleno.common.log.DefaultLogger
import omsdk.OmsdkTracker

class SkipEventCoroutine(private val tracker: OmsdkTracker) : suspend (Any?) -> Unit {
  override suspend fun invoke(scope: Any?) {
    // only a started ad that has not finished yet can be skipped
    if (tracker.started && !tracker.finished) {
      DefaultLogger.i("OmsdkTracker", "onSkip(): Calling OMSDK mediaEvents.skipped()")
      val mediaEvents = tracker.mediaEvents
      if (mediaEvents != null) {
        DefaultLogger.d("P:OmsdkMediaEvents", "skipped() called")
        // A null session holder makes the skip a no-op after logging.
        mediaEvents.adSessionHolder?.let {
          it.skipped()
        }
      }
    }
  }
}
