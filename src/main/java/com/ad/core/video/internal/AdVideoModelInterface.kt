package com.ad.core.video.internal

import android.view.MotionEvent
import android.view.Surface
import com.ad.core.video.AdVideoPlayState
import com.obleno.common.video.AdVideoState

/**
 * The model behind one video view: it follows the ads played for that view's id and drives the
 * ad player's video surface.
 */
interface AdVideoModelInterface {
    interface Listener {
        fun onAppStateChanged(vid: Int, isInForeground: Boolean)
        fun onCleanupFinished(vid: Int)
        fun onInitializationFinished(vid: Int)
        fun onVideoBufferingEnd(vid: Int)
        fun onVideoBufferingStart(vid: Int)
        fun onVideoClickThroughChanged(vid: Int, videoClickThrough: String?)
        fun onVideoEnded(vid: Int)
        fun onVideoPlayStateChanged(vid: Int, playState: AdVideoPlayState)
        fun onVideoSizeChanged(vid: Int, width: Int, height: Int)
        fun onVideoStarted(vid: Int)
    }

    fun setListener(listener: Listener?)
    fun initializeModel()
    fun cleanupModel()
    fun setSurface(surface: Surface)
    fun clearSurface()
    fun setAdVideoState(state: AdVideoState)
    fun fireClickTrackingUrls()
    fun notifyMotionEventUp(event: MotionEvent?)
}
