package com.ad.core.video

import android.view.View
import com.obleno.common.video.AdVideoState
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Registry class for tracking the existence of [AdVideoView], also we have a listener which provides callback
 * for each video view and its overlay view
 */
object AdVideoUIManager {

    /**
     * Protocol used by the [AdVideoUIManager] to send video events related to UI
     */
    interface AdVideoUIManagerListener {
        /**
         * Is triggered when a video ad holder has been rendered
         */
        fun onSurfaceSet(view: View, adVideoView: AdVideoView)

        /**
         * Is triggered when the video ad regsiter/match certain friendly obstruction
         */
        fun onFriendlyObstructionRegistered(videoViewId: Int, friendlyObstruction: AdVideoFriendlyObstruction)

        /**
         * Is triggered when the video ad unregistered friendly obstruction
         */
        fun onFriendlyObstructionUnregistered(videoViewId: Int, friendlyObstruction: AdVideoFriendlyObstruction)

        /**
         * Is triggered when the video ad unregistered all friendly obstruction
         */
        fun onAllFriendlyObstructionsUnregistered(videoViewId: Int)

        /**
         * Is triggered when the state of the video ad changes
         */
        fun onVideoStateChanged(videoViewId: Int, state: AdVideoState)

        /**
         * Is triggered when the video ad did perform a click through
         */
        fun onVideoClickThrough(videoViewId: Int)
    }

    /**
     * Keyed by videoViewId, so registering a second view with the same id replaces the first.
     * Entries are weak and are not pruned when the view is collected, so a lookup can find a
     * mapping whose view is gone.
     */
    internal val videoViewIdToVideoViewMapping: MutableMap<Int, WeakReference<AdVideoView>> = mutableMapOf()
    /**
     * Copy-on-write, so each forEach below walks a snapshot: a listener may add or remove
     * listeners while being notified without a ConcurrentModificationException.
     */
    internal val listenerList = CopyOnWriteArrayList<WeakReference<AdVideoUIManagerListener>>()

    // prune cleared listeners from listenerList
    private fun pruneClearedListeners() {
        // The iterator is a snapshot, so removing from listenerList while walking it is allowed
        // and does not skip entries.
        with (listenerList.iterator()) {
            forEach {
                if (it.get() == null) listenerList.remove(it)
            }
        }
    }

    /**
     * Add AdVideoUIManagerListener listener object.
     */
    fun addListener(listener: AdVideoUIManagerListener) {
        // Dropping collected entries first keeps the list from growing with dead references.
        pruneClearedListeners()

        with (listenerList.iterator()) {
            forEach {
                // Comparison uses equals on the referent, so a listener already present is not
                // added twice.
                if (it.get() == listener) {
                    return
                }
            }
        }
        listenerList.add(WeakReference(listener))
    }

    /**
     * Remove AdVideoUIManagerListener listener object.
     */
    fun removeListener(listener: AdVideoUIManagerListener) {
        pruneClearedListeners()

        with (listenerList.iterator()) {
            forEach {
                // Every matching entry is removed, not only the first.
                if (it.get() == listener) {
                    listenerList.remove(it)
                }
            }
        }
    }

    /**
     * Exclusively called by internal components, not recommended to call it
     */
    internal fun cleanup() {
        // Drops all views and listeners at once, with no unregister callbacks sent.
        videoViewIdToVideoViewMapping.clear()
        listenerList.clear()
    }

    internal fun didSetSurface(view: View, adVideoView: AdVideoView) {
        // Entries whose listener has been collected are skipped silently.
        listenerList.forEach {
            (it.get())?.onSurfaceSet(view, adVideoView)
        }
    }

    internal fun didRegisterFriendlyObstruction(videoViewId: Int, friendlyObstruction: AdVideoFriendlyObstruction) {
        listenerList.forEach {
            (it.get())?.onFriendlyObstructionRegistered(videoViewId, friendlyObstruction)
        }
    }

    internal fun didUnregisterFriendlyObstruction(videoViewId: Int, friendlyObstruction: AdVideoFriendlyObstruction) {
        listenerList.forEach {
            (it.get())?.onFriendlyObstructionUnregistered(videoViewId, friendlyObstruction)
        }
    }

    internal fun didUnregisterAllFriendlyObstruction(videoViewId: Int) {
        listenerList.forEach {
            it.get()?.onAllFriendlyObstructionsUnregistered(videoViewId)
        }
    }

    internal fun didChangeVideoState(videoViewId: Int, newState: AdVideoState) {
        listenerList.forEach {
            (it.get())?.onVideoStateChanged(videoViewId, newState)
        }
    }

    internal fun didPerformVideoClickThrough(videoViewId: Int) {
        listenerList.forEach {
            (it.get())?.onVideoClickThrough(videoViewId)
        }
    }

    /**
     * It returns the weak referenced AdVideoView if it is already registered, using the videoViewId
     * (Note: WeakReference is kept internally, make sure you check the nullability before accessing the reference)
     */
    fun getVideoView(videoViewId: Int): AdVideoView? {
        // Returns null both for an id that was never registered and for a view that has been
        // collected.
        return videoViewIdToVideoViewMapping[videoViewId]?.get()
    }

    internal fun registerVideoView(adVideoView: AdVideoView) {
        videoViewIdToVideoViewMapping[adVideoView.videoViewId] = WeakReference(adVideoView)
    }

    /**
     * Removes by id, so this also drops a newer view that was registered under the same id.
     */
    internal fun unregisterVideoView(adVideoView: AdVideoView) {
        videoViewIdToVideoViewMapping.remove(adVideoView.videoViewId)
    }
}
