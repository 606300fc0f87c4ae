/*
 * Logs and then forwards a resume signal to the tracker's media events; the invoke argument is
 * ignored.
 */
package com.obleno.obfuscated.tracking

import com.obleno.common.log.DefaultLogger
import omsdk.OmsdkTracker

class ResumeEventCoroutine(private val tracker: OmsdkTracker) : suspend (Any?) -> Unit {
  override suspend fun invoke(scope: Any?) {
    DefaultLogger.i("OmsdkTracker", "onResume(): Calling OMSDK mediaEvents.resume()")
    val mediaEvents = tracker.mediaEvents
    if (mediaEvents != null) {
      DefaultLogger.d("P:OmsdkMediaEvents", "resume() called")
      // With no session holder, the resume is dropped silently after logging.
      mediaEvents.adSessionHolder?.let {
        it.resume()
      }
    }
  }
}
