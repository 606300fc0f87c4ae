/*
 * A FrameLayout that plays ad video by pairing with a VideoModel keyed by videoViewId and
 * registering itself with AdVideoUIManager. Construction resolves the id, resize mode and surface
 * type from layout attributes, then starts the model. When the model reports
 * onInitializationFinished, the view adds an AspectRatioFrameLayout holding a SurfaceView or
 * TextureView, whose Surface is then handed to the model through the holder or texture callbacks.
 * Other model callbacks update the effective state, click-through URL, play state and aspect
 * ratio, and forward events to weakly held listeners. Detaching unregisters the view and cleans
 * the model up, and onCleanupFinished then removes the rendering views.
 */
package com.ad.core.video

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.ad.core.AdSDK
import com.ad.core.module.ModuleLifecycleManager
import com.ad.core.video.internal.AdVideoModelInterface
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.video.AdVideoState
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import model.VideoModel

class AdVideoView @Throws(Exception::class) @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), AdVideoModelInterface.Listener,
        SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

    companion object {
        /**
         * Shared counter that is pre-decremented for each instance, so auto-assigned ids run -1,
         * -2, and so on; they stay distinct from ids set in layout XML, which init rejects when
         * negative.
         */
        internal var videoViewIdCounter = 0
    }
    @Keep
    interface Listener {
        fun onVideoStarted(adVideoView: AdVideoView)
        fun onVideoEnded(adVideoView: AdVideoView)
        fun onVideoClickThroughChanged(adVideoView: AdVideoView, clickThroughUrl: String?)
        fun willLeaveApplication(adVideoView: AdVideoView)
        fun shouldOverrideVideoClickThrough(adVideoView: AdVideoView): Boolean
        fun onVideoBufferingStart(adVideoView: AdVideoView)
        fun onVideoBufferingEnd(adVideoView: AdVideoView)
    }

    @Keep
    interface PlayStateListener {
        fun onVideoPlayStateChanged(adVideoView: AdVideoView, playState: AdVideoPlayState)
    }

    // Set only by onVideoClickThroughChanged and read by handleClickThrough.
    private var clickThroughUrl: String? = null

    // When the aspect layout does not exist yet, only the field changes; onInitializationFinished
    // applies the stored mode once it creates the layout.
    var resizeMode: VideoResizeMode = VideoResizeMode.FIT
        set(value) {
            field = value
            aspectRatioFrameLayout?.resizeMode = value.rawValue
        }

    var videoSurfaceType: VideoSurfaceType = VideoSurfaceType.AUTO_SELECT
        private set
    // The state getter depends on this flag, so the effective state is compared before and after
    // the change; e.g. stored NORMAL going to background becomes MINIMIZED and is reported, while
    // stored MINIMIZED reports nothing.
    internal var isInForeground: Boolean = false
        get() = field
        set(value) {
            val previousState = state
            field = value
            if (previousState != state) {
                AdVideoUIManager.didChangeVideoState(videoViewId, state)
                videoModel.setAdVideoState(state)
            }
        }
    internal var aspectRatioFrameLayout: AspectRatioFrameLayout? = null
    var surfaceView: SurfaceView? = null
    var textureView: TextureView? = null
    private var surface: Surface? = null

    // Held weakly so this view does not keep the listener alive; once the listener is collected,
    // callbacks are skipped.
    internal var listenerRef: WeakReference<Listener>? = null
    internal var playStateListenerRef: WeakReference<PlayStateListener>? = null

    // Copy-on-write, so unregisterFriendlyObstruction can remove entries while iterating, and
    // getFriendlyObstructionList gets a stable copy.
    private val friendlyObstructions = CopyOnWriteArrayList<AdVideoFriendlyObstruction>()
    // Auto-assigned here, and possibly replaced in init by the video_view_id attribute or later by
    // setVideoViewId.
    var videoViewId = --videoViewIdCounter
        private set

    // Reads MINIMIZED whenever the view is in the background, whatever is stored; the setter
    // always stores the value but notifies only in the foreground, leaving background changes to
    // the isInForeground setter.
    var state: AdVideoState = AdVideoState.NORMAL
        get() = if (isInForeground) field else AdVideoState.MINIMIZED
        set(value) {
            val didChange = value != field
            field = value

            if (isInForeground && didChange) {
                AdVideoUIManager.didChangeVideoState(videoViewId, this.state)
                videoModel.setAdVideoState(this.state)
            }
        }

    var playState: AdVideoPlayState = AdVideoPlayState.IDLE
    // Assigned in init and replaced, with a fresh instance, by setVideoViewId.
    internal lateinit var videoModel: VideoModel

    init {
        var customVideoViewId = videoViewId
        attrs?.run {
            val attrCount = attributeCount
            // Presence is checked by name because the default passed below is the negative auto
            // id, so the returned value alone could not tell a missing attribute from an explicit
            // negative one.
            val hasVideoViewIdSet = (0..(attrCount - 1)).any { i ->
                attrs.getAttributeName(i).equals("video_view_id", false)
            }

            customVideoViewId = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                    "video_view_id", videoViewId)
            if(hasVideoViewIdSet && customVideoViewId < 0) {
                throw Exception("video_view_id should have a non-negative value. " +
                        "Current value is $customVideoViewId")
            }
            videoViewId = customVideoViewId

            val customResizeMode = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                    "video_resize_mode", resizeMode.rawValue)
            // Unknown raw values fall back to the current mode; e.g. 7 maps to null and FIT is
            // kept.
            resizeMode = VideoResizeMode.toVideoResizeMode(customResizeMode) ?: resizeMode

            val customSurfaceType = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                    "video_surface_type", videoSurfaceType.rawValue)
            // Same fallback for the surface type; -1 resolves to AUTO_SELECT.
            videoSurfaceType = VideoSurfaceType.toVideoSurfaceType(customSurfaceType) ?: videoSurfaceType
        }

        // The model is built only after the id is final, and its listener is set before
        // initializeModel so the initialization callbacks reach this view.
        videoModel = VideoModel(videoViewId)
        videoModel.setListener(this)
        videoModel.initializeModel()

        AdVideoUIManager.registerVideoView(this)
    }

    /*************************************************************************************/
    /** Lifecycle Methods                                                               **/
    /*************************************************************************************/

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Defers a second initializeModel to a later main-thread pass, which lets a view that was
        // detached and cleaned up initialize again when it is reattached.
        postDelayed(object : Runnable {
            override fun run() {
                videoModel.initializeModel()
            }
        }, 0)
        // Registers again, because onDetachedFromWindow unregisters the view.
        AdVideoUIManager.registerVideoView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing the surface and layout happens later, when the model calls onCleanupFinished.
        lifecycleOnDestroy()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Masking with 0xFF drops the pointer-index bits, so only the plain action is compared.
        if (ev != null && (ev.action and 0xFF) == MotionEvent.ACTION_UP) {
            // let the model know about the touch-up event
            videoModel.notifyMotionEventUp(ev)

            handleClickThrough()
        }
        // Never intercepts, so child views still receive every touch.
        return false
    }

    // Each created view is reported to AdVideoUIManager. The views are added to
    // aspectRatioFrameLayout, so this must run after onInitializationFinished has created it.
    internal fun setUpSurface() {
        val vt = videoSurfaceType
        when (vt) {
            VideoSurfaceType.NONE -> {
                return
            }
            VideoSurfaceType.SURFACE_VIEW -> {
                createSurfaceView()
                surfaceView?.let {
                    AdVideoUIManager.didSetSurface(it, this)
                }
            }
            VideoSurfaceType.TEXTURE_VIEW -> {
                createTextureView()
                textureView?.let {
                    AdVideoUIManager.didSetSurface(it, this)
                }
            }
            // TextureView renders only in a hardware-accelerated window, so AUTO_SELECT falls back
            // to SurfaceView otherwise.
            VideoSurfaceType.AUTO_SELECT -> {
                // releaseSurface tears down whichever of the two views was created here.
                if (isHardwareAccelerated) {
                    createTextureView()
                    textureView?.let {
                        AdVideoUIManager.didSetSurface(it, this)
                    }
                } else {
                    createSurfaceView()
                    surfaceView?.let {
                        AdVideoUIManager.didSetSurface(it, this)
                    }
                }
            }
        }
    }

    private fun createSurfaceView() {
        val surfaceView = SurfaceView(context)
        this.surfaceView = surfaceView

        surfaceView.layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        aspectRatioFrameLayout?.addView(this.surfaceView)
        // Holder callbacks deliver the surface to the model through surfaceCreated and
        // surfaceChanged.
        this.surfaceView?.holder?.addCallback(this)
    }

    private fun createTextureView() {
        val textureView = TextureView(context)
        this.textureView = textureView

        textureView.layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        aspectRatioFrameLayout?.addView(this.textureView)
        // The texture becomes available after the view is attached and laid out, which then
        // triggers onSurfaceTextureAvailable.
        this.textureView?.surfaceTextureListener = this
    }

    // Forwards to the module lifecycle manager only; this view's own model is not cleaned up here.
    fun activityOnDestroy() {
        ModuleLifecycleManager.activityOnDestroy()
    }

    // Callbacks are detached before each view is removed, so removal does not call back into this
    // view, and the model's surface is cleared explicitly. Only the TextureView branches release
    // the Surface, because this view created it from the texture; a SurfaceView's Surface belongs
    // to its holder.
    internal fun releaseSurface() {
        val vt = videoSurfaceType
        when (vt) {
            VideoSurfaceType.NONE -> {
                return
            }
            VideoSurfaceType.SURFACE_VIEW -> {
                surfaceView?.holder?.removeCallback(this)
                aspectRatioFrameLayout?.removeView(surfaceView)
                surfaceView = null
                videoModel.clearSurface()
            }
            VideoSurfaceType.TEXTURE_VIEW -> {
                textureView?.surfaceTextureListener = null
                aspectRatioFrameLayout?.removeView(textureView)
                textureView = null
                videoModel.clearSurface()
                surface?.release()
            }
            VideoSurfaceType.AUTO_SELECT -> {
                // Under AUTO_SELECT, whichever view exists shows which branch setUpSurface took.
                if (textureView != null) {
                    textureView?.surfaceTextureListener = null
                    aspectRatioFrameLayout?.removeView(textureView)
                    textureView = null
                    videoModel.clearSurface()
                    surface?.release()
                } else {
                    surfaceView?.holder?.removeCallback(this)
                    aspectRatioFrameLayout?.removeView(surfaceView)
                    surfaceView = null
                    videoModel.clearSurface()
                }
            }
        }

        // Reached by every type except NONE, which returns early.
        surface = null
    }

    // Swaps in a fresh rendering view. Skipped when the aspect layout is null (before
    // initialization or after cleanup), since setUpSurface would have nowhere to attach it.
    fun clearContent() {
        if (this.aspectRatioFrameLayout != null) {
            this.releaseSurface()
            this.setUpSurface()
        }
    }

    // Fires the model's click-tracking URLs and informs the manager; handleClickThrough calls it
    // only after launching the intent itself.
    fun didHandleClickThrough() {
        videoModel.fireClickTrackingUrls()
        AdVideoUIManager.didPerformVideoClickThrough(videoViewId)
    }

    /*************************************************************************************/
    /** Predicates and Mutators                                                         **/
    /*************************************************************************************/
    fun getClickThroughUrlString(): String? = this.clickThroughUrl

    // Returns a snapshot, so callers cannot change the registered list.
    fun getFriendlyObstructionList(): List<AdVideoFriendlyObstruction> {
        return friendlyObstructions.toList()
    }

    internal fun handleClickThrough() {
        // A null or blank URL does nothing. With no listener, or one that was collected, the click
        // is not overridden and the URL opens.
        clickThroughUrl?.takeIf { !it.isBlank() }?.let {
            val overridden = listenerRef?.get()?.shouldOverrideVideoClickThrough(this) ?: false
            if (!overridden) {
                listenerRef?.get()?.willLeaveApplication(this)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl))
                // NEW_TASK is needed because the view's context may not be an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                didHandleClickThrough()
            }
        }
    }

    // Also run from onDetachedFromWindow; onCleanupFinished follows from the model.
    fun lifecycleOnDestroy() {
        AdVideoUIManager.unregisterVideoView(this)
        videoModel.cleanupModel()
    }

    /*************************************************************************************/
    /** Model Listener Methods                                                          **/
    /*************************************************************************************/

    override fun onAppStateChanged(vid: Int, isInForeground: Boolean) {
        // Goes through the isInForeground setter, so a change in effective state is reported to
        // the manager and the model.
        this.isInForeground = isInForeground
    }

    // Clearing the layout reference makes clearContent a no-op and stops the resizeMode setter
    // from touching a removed view.
    override fun onCleanupFinished(vid: Int) {
        releaseSurface()
        removeView(aspectRatioFrameLayout)
        aspectRatioFrameLayout = null
    }

    // The layout fills this view, centered, and takes the current resizeMode before the rendering
    // view is added to it.
    override fun onInitializationFinished(vid: Int) {
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        aspectRatioFrameLayout = AspectRatioFrameLayout(context, null)
        aspectRatioFrameLayout?.isClickable = true
        aspectRatioFrameLayout?.layoutParams = params
        aspectRatioFrameLayout?.resizeMode = resizeMode.rawValue
        aspectRatioFrameLayout?.setBackgroundColor(Color.TRANSPARENT)
        addView(aspectRatioFrameLayout)
        setUpSurface()
    }

    // This Surface is owned here and released in releaseSurface or the texture callbacks.
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        val surface = Surface(surfaceTexture)
        this.surface = surface
        videoModel.setSurface(surface)
    }

    // Returning false means the framework will not release the texture, so it is released here,
    // after the model has stopped using the Surface.
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        videoModel.clearSurface()
        surfaceTexture.release()
        this.surface?.release()
        this.surface = null
        return false
    }

    // The model is cleared before the old Surface is released, so it never holds a released
    // surface; a new Surface from the same texture replaces it.
    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        this.videoModel.clearSurface()
        this.surface?.release()
        val surface = Surface(surfaceTexture)
        this.surface = surface
        this.videoModel.setSurface(surface)
    }

    // Per-frame updates are not used.
    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }

    override fun onVideoBufferingEnd(vid: Int) {
        listenerRef?.get()?.onVideoBufferingEnd(this)
    }

    override fun onVideoBufferingStart(vid: Int) {
        listenerRef?.get()?.onVideoBufferingStart(this)
    }

    override fun onVideoClickThroughChanged(vid: Int, videoClickThrough: String?) {
        this.clickThroughUrl = videoClickThrough
        listenerRef?.get()?.onVideoClickThroughChanged(this, videoClickThrough)
    }

    override fun onVideoEnded(vid: Int) {
        listenerRef?.get()?.onVideoEnded(this)
    }

    override fun onVideoPlayStateChanged(vid: Int, playState: AdVideoPlayState) {
        this.playState = playState
        playStateListenerRef?.get()?.onVideoPlayStateChanged(this, playState)
    }

    // Float division gives the ratio, e.g. 1920x1080 gives about 1.78; a zero width or height
    // gives 1 and avoids dividing by zero.
    override fun onVideoSizeChanged(vid: Int, width: Int, height: Int) {
        val videoAspectRatio = when {
            (height == 0 || width == 0) -> 1f
            else -> width * 1f / height
        }
        aspectRatioFrameLayout?.setAspectRatio(videoAspectRatio)
    }

    override fun onVideoStarted(vid: Int) {
        listenerRef?.get()?.onVideoStarted(this)
    }

    /*************************************************************************************/
    /** Public Methods                                                                  **/
    /*************************************************************************************/

    /**
     * Registers a view that obstructs the video being viewed.
     * @param friendlyObstruction the {@link AdVideoFriendlyObstruction} object containing
     * the information of the obstructing view.
     */
    fun registerFriendlyObstruction(friendlyObstruction: AdVideoFriendlyObstruction) {
        // Check that the view hasn't been registered as a friendly obstruction yet
        for (obstruction in friendlyObstructions) {
            // Duplicates are judged by view equality; a repeat returns silently without logging or
            // notifying.
            if (obstruction.view == friendlyObstruction.view) return
        }

        friendlyObstructions.add(friendlyObstruction)

        val params = mutableMapOf<String, String>()
        params["viewId"] = friendlyObstruction.view.id.toString()
        params["purpose"] = friendlyObstruction.purpose.stringValue
        friendlyObstruction.detailedReason?.apply {
            params["detailedReason"] = this

        }

        // Logging is skipped when AdSDK.analytics is null, but the manager is still notified.
        AdSDK.analytics?.log(
                AnalyticsEvent("ad-video-obstruction-added",
                    "INTEGRATION", AnalyticsCollector.Level.INFO, params))

        AdVideoUIManager.didRegisterFriendlyObstruction(videoViewId, friendlyObstruction)
    }

    /**
     * Unregisters all views that were obstructing the video being viewed.
     */
    fun unregisterAllFriendlyObstructions() {
        // Logs and notifies even when the list was already empty.
        friendlyObstructions.clear()

        val params = emptyMap<String, String>()
        AdSDK.analytics?.log(
                AnalyticsEvent("all-ad-video-obstructions-removed",
                    "INTEGRATION", AnalyticsCollector.Level.INFO, params))
        AdVideoUIManager.didUnregisterAllFriendlyObstruction (videoViewId)
    }

    /**
     * Unregisters a view that was obstructing the video being viewed.
     * @param friendlyObstruction The {@link AdVideoFriendlyObstruction} that was registered
     *  before.
     */
    fun unregisterFriendlyObstruction(friendlyObstruction: AdVideoFriendlyObstruction) {
        // Registration keeps one entry per view, so at most one entry matches; the logged fields
        // come from the argument rather than the stored entry.
        for (obstruction in friendlyObstructions) {
            if (obstruction.view == friendlyObstruction.view) {
                friendlyObstructions.remove(obstruction)

                val params = mutableMapOf<String, String>()
                params["viewId"] = friendlyObstruction.view.id.toString()
                params["purpose"] = friendlyObstruction.purpose.stringValue
                friendlyObstruction.detailedReason?.apply {
                    params["detailedReason"] = this

                }

                AdSDK.analytics?.log(
                        AnalyticsEvent("ad-video-obstruction-removed",
                                "INTEGRATION", AnalyticsCollector.Level.INFO, params))

                AdVideoUIManager.didUnregisterFriendlyObstruction(videoViewId, friendlyObstruction)
            }
        }
    }

    // The same model instance is cleaned up and then initialized again, in that order.
    fun reconnect() {
        this.videoModel.cleanupModel()
        this.videoModel.initializeModel()
    }

    fun setListener(listener: Listener?) {
        // Passing null clears the listener, and all Listener callbacks are then skipped.
        this.listenerRef = if (listener == null) null else WeakReference(listener)
    }

    fun setPlayStateListener(listener: PlayStateListener?) {
        this.playStateListenerRef = if (listener != null) WeakReference(listener) else null
    }


    fun setVideoViewId(newVideoViewId: Int) {
        // An unchanged id returns early, so the model is not rebuilt for nothing.
        if (newVideoViewId == videoViewId) {return}

        // Unregistering and cleanup run while videoViewId still holds the old id.
        AdVideoUIManager.unregisterVideoView(this)
        videoModel.cleanupModel()

        this.videoViewId = newVideoViewId
        // The new model gets its listener before initializeModel, as in init.
        videoModel = VideoModel(newVideoViewId)
        videoModel.setListener(this)

        videoModel.initializeModel()
        AdVideoUIManager.registerVideoView(this)
    }


    /*************************************************************************************/
    /** Surface Holder Callback                                                         **/
    /*************************************************************************************/

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Forwards only when the holder returns a different Surface object, so size or format
        // changes do not reset the model.
        if (holder.surface != this.surface) {
            this.surface = holder.surface
            videoModel.setSurface(holder.surface)
        }
    }

    // The holder owns this Surface; it is recorded so surfaceChanged can detect a new one.
    override fun surfaceCreated(holder: SurfaceHolder) {
        this.surface = holder.surface
        videoModel.setSurface(holder.surface)
    }

    // Logs the teardown to standard output, including whether the holder's surface is still valid.
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        println("AdVideoView: surfaceDestroyed: surface_view, videoViewId = $videoViewId, " +
                "holder.surface = ${holder.surface} holder.surface = ${holder.surface.isValid}")
        // The model is cleared before the Surface is released, so playback stops using it first.
        videoModel.clearSurface()
        this.surface?.release()
        this.surface = null
    }
}
