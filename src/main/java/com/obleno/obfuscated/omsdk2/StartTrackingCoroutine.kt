/*
 * Starts tracking: attaches the tracker's video view, registers its surface or texture view as the
 * ad view, marks the view attached and finishes session start. Without a usable view it logs an
 * error analytics event. Both paths end in finishSessionStart.
 */
package com.obleno.obfuscated.omsdk2

import android.view.View
import com.ad.core.AdSDK
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import f6.OmsdkVideoTracker
import kotlinx.coroutines.CoroutineScope

internal class StartTrackingCoroutine(
    private val session: OmsdkVideoTracker
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        session.videoView?.let { videoView ->
            session.attachVideoView(videoView)

            // The surface view is preferred, and the texture view is used only when there is no
            // surface view.
            val view: View? = videoView.surfaceView ?: videoView.textureView
            view?.let {
                session.adSession?.registerAdView(it)
                session.isViewAttached = true
                session.finishSessionStart()
                // Returning here skips the error log and the second finishSessionStart call.
                return
            }
        }

        AdSDK.analytics?.log(
            AnalyticsEvent(
                "omsdk-adSession-start-error",
                "OMSDK",
                AnalyticsCollector.Level.ERROR,
                linkedMapOf<String, Any>("error" to SDKError.SDKErrorCode.MISSING_VIDEO_VIEW_IN_OMID_AD_SESSION_ERROR.rawValue.toString())
            )
        )
        session.finishSessionStart()
    }
}
