/*
 * Logs duration and volume, then starts the media events' session holder with them if both media
 * events and holder exist.
 */
package com.obleno.obfuscated.tracking

import com.obleno.common.log.DefaultLogger
import omsdk.OmsdkTracker

class StartEventCoroutine(
  private val tracker: OmsdkTracker,
  private val duration: Double,
  private val volume: Float
) : suspend (Any?) -> Unit {
  override suspend fun invoke(scope: Any?) {
    val message: String
    message = "onStart(): Calling OMSDK audioEvents.start(duration=[${duration}] sec, volume=[${volume}])"
    DefaultLogger.i(
      "OmsdkTracker",
      message
    )
    val mediaEvents = tracker.mediaEvents
    if (mediaEvents != null) {
      // Duration arrives in seconds as a Double and is narrowed to Float for start, e.g. 30.0
      // becomes 30.0f.
      val duration = duration.toFloat()
      val volume = volume
      DefaultLogger.d(
        "P:OmsdkMediaEvents",
        "start() called with: duration = [$duration], audioPlayerVolume = [$volume]"
      )
      mediaEvents.adSessionHolder?.let {
        it.start(duration, volume)
      }
    }
  }
}
