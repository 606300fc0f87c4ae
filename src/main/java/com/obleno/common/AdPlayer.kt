package com.obleno.common

import android.view.Surface
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.video.AdVideoState

/**
 * The contract between the SDK and any player that plays its streams and ads.
 */
interface AdPlayer {

    enum class Status {
        INITIALIZED,
        BUFFERING,
        BUFFERING_FINISHED,
        PLAYING,
        PAUSED,
        FINISHED,
        FAILED
    }

    data class MetadataItem(val key: String, val value: String)

    interface Listener {
        fun onLoading(index: Int?)
        fun onLoadingFinished(index: Int?)
        fun onBuffering()
        fun onBufferingFinished()
        fun onPlay()
        fun onPause()
        fun onResume()
        fun onEnded()
        fun onError(error: String)
        fun onSeekToTrackEnd(index: Int)
        fun onTrackChanged(index: Int) {}
        fun onMetadata(metadataItems: List<MetadataItem>) {}
        fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int) {}
        fun onVolumeChanged(volume: Float) {}
    }

    val name: String?
    val version: String?
    var cacheAssetsHint: Boolean
    var enqueueEnabledHint: Boolean
    val currentTime: Double
    val duration: Double?
    val playerCapabilities: List<PlayerCapabilities>?
    val playerState: List<PlayerState>?
    var volume: Float
    val isBufferingWhilePaused: Boolean

    fun status(): Status?
    fun load(creativeUrlString: String)
    fun enqueue(creativeUrlString: String, index: Int)
    fun dequeue(index: Int)
    fun play()
    fun pause()
    fun reset()
    fun seekTo(time: Double)
    fun seekToTrackEnd()
    fun setVideoState(state: AdVideoState?)
    fun setVideoSurface(surface: Surface)
    fun clearVideoSurface(surface: Surface)
    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)
}
