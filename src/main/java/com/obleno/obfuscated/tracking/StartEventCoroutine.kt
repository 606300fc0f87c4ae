package com.obleno.obfuscated.tracking

import androidx.activity.l_2
import com.obleno.common.log.DefaultLogger
import com.google.android.gms.internal.ads.c1_2
import json.JsonHelper
import omsdk.OmsdkTracker
import org.json.JSONObject
import session.DeviceVolumeManager

/**
 * Reports the OMSDK start event with the ad duration in seconds and the player volume.
 */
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
      // Narrowed to Float for the JSON payload; the check below then runs on the narrowed value.
      val duration = duration.toFloat()
      val volume = volume
      DefaultLogger.d(
        "P:OmsdkMediaEvents",
        "start() called with: duration = [$duration], audioPlayerVolume = [$volume]"
      )
      mediaEvents.adSessionHolder?.let {
        // Duration must be positive and volume within 0..1; otherwise this throws
        // IllegalArgumentException, e.g. volume 1.2 fails.
        require(!(duration <= 0.0f)) { "Invalid Media duration" }
        require(volume >= 0.0f && volume <= 1.0f) { "Invalid Media volume" }
        val adSession = it.adSession
        c1_2.u(adSession)
        val json = JSONObject()
        JsonHelper.put(json, "duration", duration)
        JsonHelper.put(json, "mediaPlayerVolume", volume)
        // The device volume is read at send time, so it can differ from the player volume passed
        // in.
        JsonHelper.put(json, "deviceVolume", DeviceVolumeManager.getInstance().deviceVolume)
        val webView = it.adSession.events.getWebView()
        // Sent through the web view with a JSON payload, because start carries data unlike the
        // plain named events.
        l_2.e(webView, "publishMediaEvent", "start", json)
      }
    }
  }
}
