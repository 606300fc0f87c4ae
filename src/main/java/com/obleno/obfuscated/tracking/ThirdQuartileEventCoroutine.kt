/*
 * Logs, then reports the third-quartile playback point to the tracker's media events; unlike the
 * skip handler, it does not check the started or finished flags.
 */
package com.obleno.obfuscated.tracking

import com.obleno.common.log.DefaultLogger
import omsdk.OmsdkTracker

class ThirdQuartileEventCoroutine(private val tracker: OmsdkTracker) : suspend (Any?) -> Unit {
  override suspend fun invoke(scope: Any?) {
    DefaultLogger.i("OmsdkTracker", "onThirdQuartile(): Calling OMSDK mediaEvents.thirdQuartile()")
    val mediaEvents = tracker.mediaEvents
    if (mediaEvents != null) {
      DefaultLogger.d("P:OmsdkMediaEvents", "thirdQuartile() called")
      mediaEvents.adSessionHolder?.let {
        it.thirdQuartile()
      }
    }
  }
}
