/*
 * A FrameLayout that shows companion ad content from a CompanionModel in two stacked web views.
 * Each new resource loads into the hidden web view, which is swapped to the front only when its
 * web client reports it displayed while this view is actually on screen. The model pushes content
 * through onUpdate, and registration with the model follows visibility, alpha and size changes,
 * but only after the model reports initialization finished. Attaching to a window initializes the
 * model; detaching unregisters and cleans it up. Taps and web-client click-throughs fire click
 * tracking, then open an ACTION_VIEW intent unless the listener takes over.
 */
package com.ad.core.companion

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.Keep
import app.webview.AdWebView
import app.webview.CompanionModel
import app.webview.WebClient
import com.ad.core.companion.internal.AdCompanionModelInterface
import com.obleno.common.log.DefaultLogger
import java.lang.ref.WeakReference
import kotlin.math.min

class AdCompanionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdCompanionModelInterface.Listener {

    /**
     * Host callbacks; each passes the view itself, so one listener can serve several companions.
     */
    @Keep
    interface Listener {
        fun willLoadAd(adCompanionView: AdCompanionView)
        fun onRenderProcessGone(adCompanionView: AdCompanionView, didCrash: Boolean)
        fun didDisplayAd(adCompanionView: AdCompanionView)
        fun didFailToDisplayAd(adCompanionView: AdCompanionView, error: Error)
        fun didEndDisplay(adCompanionView: AdCompanionView)
        fun willLeaveApplication(adCompanionView: AdCompanionView)
        /**
         * Returning true skips the default ACTION_VIEW launch and willLeaveApplication, but click
         * tracking has already fired before this is asked.
         */
        fun shouldOverrideClickThrough(adCompanionView: AdCompanionView, uri: Uri) : Boolean
    }

    companion object {
        private const val TAG = "AdCompanionView"
        /**
         * Shared by every instance; the pre-increment for companionId gives the first view id 1,
         * the second 2, and so on.
         */
        private var nextCompanionId = 0
    }

    var listener: Listener? = null
    /**
     * Set only when a load was shown on screen, so clearContent fires didEndDisplay only after a
     * matching didDisplayAd.
     */
    private var viewHasContent: Boolean = false
    /**
     * True only while a STATIC resource is loaded; it makes any ACTION_UP inside the view start
     * the click-through in onInterceptTouchEvent.
     */
    private var loadingUrl = false

    internal var clickThroughUrlString: String? = null
    /**
     * The companion size in dp; updateWebViewLayout multiplies it by display density, and null or
     * non-positive values mean fill the parent.
     */
    internal var contentWidth: Int? = null
    internal var contentHeight: Int? = null
    /**
     * Tracks whether register was called without a later unregister, so neither call is repeated.
     */
    internal var isRegistered: Boolean = false
    /**
     * Set by onInitializationFinished and cleared by reconnect; updateRegistration does nothing
     * while it is false.
     */
    internal var ipcInitializationDone = false

    val companionId = ++nextCompanionId
    /**
     * A single instance shared by both web views, restored in clearContent and used whenever no
     * valid content size exists.
     */
    private val defaultLayoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
    )
    internal val companionModel = CompanionModel(companionId)
    /**
     * Nulled when the render process is gone and never recreated here, so every later use goes
     * through safe calls and loads return early.
     */
    internal var frontWebView: AdWebView?
    internal var backWebView: AdWebView?
    internal val webClientListener = object : WebClient.WebClientListener {

        override fun onLoadStarted() {
            listener?.willLoadAd(this@AdCompanionView)
        }

        // Both web views are dropped, so the view shows nothing until it is rebuilt; the listener
        // decides what to do next.
        override fun onRenderProcessGone(didCrash: Boolean) {
            removeView(frontWebView)
            frontWebView = null
            removeView(backWebView)
            backWebView = null
            listener?.onRenderProcessGone(this@AdCompanionView, didCrash)
        }

        override fun onDisplayed() {
            // Counts as visible only if shown, not fully transparent, non-zero in size, and its
            // global visible rect overlaps the full screen taken from system display metrics.
            val visibleOnScreen: Boolean = run {
                if (!isShown || alpha == 0.0f || width == 0 || height == 0) {
                    return@run false
                }

                val rect = Rect()
                val contentVisible = getGlobalVisibleRect(rect)
                val displayMetrics = Resources.getSystem().displayMetrics
                val screenRect = Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
                contentVisible && Rect.intersects(rect, screenRect)
            }
            // If not visible, the loaded content stays in the hidden web view with no callback,
            // tracking or swap.
            if (visibleOnScreen) {
                listener?.didDisplayAd(this@AdCompanionView)
                viewHasContent = true
                companionModel.fireCreatedViewTrackingUrls()
                // swap the loaded web view to the front
                currentWebView = if (currentWebView == frontWebView) {
                    backWebView?.visibility = VISIBLE
                    frontWebView?.visibility = GONE
                    backWebView
                } else {
                    frontWebView?.visibility = VISIBLE
                    backWebView?.visibility = GONE
                    frontWebView
                }
            }
        }

        // The listener's Error carries only the message, which may be null; the code goes to the
        // model alone.
        override fun onContentFailedToLoad(i: Int?, s: String?) {
            companionModel.onContentFailedToLoad(i, s)
            listener?.didFailToDisplayAd(this@AdCompanionView, Error(s))
        }

        override fun onClickThrough(uri: Uri) {
            handleClickThrough(uri)
        }
    }
    private var currentWebView: WebView? = null

    /**
     * Both web views start hidden with transparent backgrounds and are added as children only when
     * the first resource arrives in onUpdate.
     */
    init {
        companionModel.listener = this

        frontWebView = createWebView(context)
        backWebView = createWebView(context)

        frontWebView?.layoutParams = defaultLayoutParams
        backWebView?.layoutParams = defaultLayoutParams
        backWebView?.visibility = GONE
        frontWebView?.visibility = GONE
        frontWebView?.setBackgroundColor(Color.TRANSPARENT)
        backWebView?.setBackgroundColor(Color.TRANSPARENT)
        // Marking the back view current makes the first load target the front view.
        currentWebView = backWebView

        // Falls back to white only when the attribute set has no attribute named exactly
        // "background", compared case-sensitively.
        val hasSetBackgroundColorAttribute = run {
            if (attrs == null) {
                return@run false
            }
            // look for a "background" attribute set on this view
            for (i in 0 until attrs.attributeCount) {
                if (attrs.getAttributeName(i).equals("background", false)) {
                    return@run true
                }
            }
            return@run false
        }
        if (!hasSetBackgroundColorAttribute) {
            setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Each web view gets its own WebClient, but all clients report to the one shared
     * webClientListener.
     */
    private fun createWebView(context: Context): AdWebView {
        val webClient = WebClient()
        webClient.listener = WeakReference(webClientListener)
        return AdWebView(context, webClient)
    }

    /**
     * ipcInitializationDone is left as it was; only registration is dropped before the model is
     * cleaned up.
     */
    fun lifecycleOnDestroy() {
        isRegistered = false
        companionModel.unregister()
        companionModel.cleanup()
    }

    // MARK: - Companion Model Interface -

    override fun onUpdate(
        companionId: Int,
        shouldUpdate: Boolean,
        companionResource: String?,
        companionResourceType: CompanionResourceType?,
        companionClickThrough: String?,
        companionWidth: Int?,
        companionHeight: Int?
    ) {

        DefaultLogger.d(TAG, "onUpdate: [${this.companionId}] companionResourceType = $companionResourceType")

        // When shouldUpdate is false, no field or view changes.
        if (shouldUpdate) {

            // Stored even when the resource is null, so a later tap check sees the newest value.
            clickThroughUrlString = companionClickThrough?.trim()

            if (companionResource != null && companionResourceType != null) {

                contentWidth = companionWidth
                contentHeight = companionHeight

                // clearContent removes all children, so this re-adds both web views on the first
                // resource after a clear.
                if (childCount == 0) {
                    frontWebView?.let { addView(it) }
                    backWebView?.let { addView(it) }
                }

                // Width and height may still be 0 before the first layout; onLayout recomputes
                // with real bounds.
                updateWebViewLayout(width, height)

                // Reset first so a previous STATIC resource does not leave tap-driven
                // click-through on for HTML or IFRAME content.
                loadingUrl = false
                when (companionResourceType) {
                    CompanionResourceType.HTML -> loadHtmlData(companionResource)
                    CompanionResourceType.IFRAME -> loadIFrame(companionResource)
                    CompanionResourceType.STATIC -> {
                        loadingUrl = true
                        loadUrl(companionResource)
                    }
                }
            } else {
                // A missing resource or type empties the view.
                clearContent()
            }
        }
    }

    /**
     * Worked example at density 2 with a 300x250 dp companion: 600x500 px fits a 1080x600 view and
     * is centered as is. In a 400x400 view, scale = min(400/300, 400/250) ≈ 1.333, giving 400x333
     * px, which keeps the aspect ratio inside the view.
     */
    private fun updateWebViewLayout(viewWidth: Int, viewHeight: Int) {

        DefaultLogger.d(TAG, "setWebViewLayoutParams: contentWidth = $contentWidth, contentHeight = $contentHeight")

        // Only the front view's params are compared; if it is null, the params are always
        // reassigned.
        val presentLayoutParams = if (frontWebView != null) {
            frontWebView?.layoutParams
        } else null

        var newLayoutParams: FrameLayout.LayoutParams = defaultLayoutParams

        val cw = contentWidth
        val ch = contentHeight

        if (cw != null && ch != null && cw > 0 && ch > 0) {

            val resources = context.resources

            val companionWidthPx = (cw.toFloat() * resources.displayMetrics.density).toInt()
            val companionHeightPx = (ch.toFloat() * resources.displayMetrics.density).toInt()
            DefaultLogger.d(TAG, "setWebViewLayoutParams: viewWidth = $viewWidth, viewHeight = $viewHeight")
            DefaultLogger.d(TAG, "setWebViewLayoutParams: contentWidthPx = $companionWidthPx, contentHeightPx = $companionHeightPx")

            newLayoutParams = if (companionWidthPx <= viewWidth && companionHeightPx <= viewHeight) {
                FrameLayout.LayoutParams(companionWidthPx, companionHeightPx, Gravity.CENTER)
            } else {
                val scale = min(viewWidth / cw.toDouble(), viewHeight / ch.toDouble())
                val scaledContentWidthPx = (cw.toDouble() * scale + 0.5).toInt()
                val scaledContentHeightPx = (ch.toDouble() * scale + 0.5).toInt()
                DefaultLogger.d(TAG, "setWebViewLayoutParams: scaledContentWidthPx = $scaledContentWidthPx, scaledContentHeightPx = $scaledContentHeightPx")
                FrameLayout.LayoutParams(scaledContentWidthPx, scaledContentHeightPx, Gravity.CENTER)
            }
        }

        // Params are replaced only when the size differs, so repeated onLayout calls with the same
        // bounds change nothing. The posted requestLayout runs after the current layout pass
        // returns, not inside it.
        if (presentLayoutParams == null || newLayoutParams.width != presentLayoutParams.width || newLayoutParams.height != presentLayoutParams.height) {
            frontWebView?.layoutParams = newLayoutParams
            backWebView?.layoutParams = newLayoutParams
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    frontWebView?.requestLayout()
                    backWebView?.requestLayout()
                }
            }, 0)
        }
    }

    /**
     * While usable on screen, it asks for new data on every call and registers once; otherwise it
     * unregisters once.
     */
    private fun updateRegistration() {
        if (!ipcInitializationDone) {
            return
        }
        if (isShown && alpha > 0 && width > 0 && height > 0) {
            companionModel.checkForNewData()
            if (!isRegistered) {
                companionModel.register()
                isRegistered = true
            }
        } else {
            if (isRegistered) {
                isRegistered = false
                companionModel.unregister()
            }
        }
    }

    private fun handleClickThrough(url: Uri) {
        // Tracking fires before the listener is consulted, so overridden clicks still count.
        companionModel.fireCompanionClickTrackingUrls()
        // Give the user's delegate a chance to override the default way to handle click through
        if (listener == null || !listener!!.shouldOverrideClickThrough(this@AdCompanionView, url)) {
            listener?.willLeaveApplication(this@AdCompanionView)
            val intent = Intent(Intent.ACTION_VIEW, url)
            // NEW_TASK lets the launch work from a context that is not an Activity; a missing
            // handler is only logged.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                DefaultLogger.d(TAG, "handleClickThrough: no activity for $url")
            }
        }
    }

    /**
     * The web views are detached but kept, and their sizes are reset so the next onUpdate re-adds
     * and re-sizes them.
     */
    fun clearContent() {
        if (viewHasContent) {
            listener?.didEndDisplay(this@AdCompanionView)
            viewHasContent = false
        }
        removeAllViews()
        frontWebView?.visibility = GONE
        backWebView?.visibility = GONE
        frontWebView?.layoutParams = defaultLayoutParams
        backWebView?.layoutParams = defaultLayoutParams
        contentWidth = null
        contentHeight = null
    }

    /**
     * Loads into whichever web view is hidden, with a null base URL; it returns silently if that
     * view is gone.
     */
    internal fun loadHtmlData(htmlData: String) {
        val webView = if (currentWebView == frontWebView) {
            backWebView ?: return
        } else {
            frontWebView ?: return
        }
        webView.loadDataWithBaseURL(null, htmlData, "text/html; charset=UTF-8;", null, null)
    }

    internal fun loadIFrame(iFrameData: String) {
        val webView = if (currentWebView == frontWebView) {
            backWebView ?: return
        } else {
            frontWebView ?: return
        }
        webView.loadDataWithBaseURL(null, iFrameData, "text/html; charset=UTF-8;", null, null)
    }

    /**
     * Same choice of target as the HTML loader, but it navigates to the URL instead of loading
     * markup.
     */
    internal fun loadUrl(urlString: String) {
        val webView = if (currentWebView == frontWebView) {
            backWebView ?: return
        } else {
            frontWebView ?: return
        }
        webView.loadUrl(urlString)
    }

    // MARK: - View Lifecycle -

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach; onInitializationFinished later enables registration.
        companionModel.initialize()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Performs the full unregister and cleanup, so reattaching relies on onAttachedToWindow to
        // initialize again.
        lifecycleOnDestroy()
    }

    override fun onInitializationFinished(companionId: Int) {
        ipcInitializationDone = true
        updateRegistration()
    }

    /**
     * Only observes events; returning false lets children such as the web views still receive
     * every touch.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            val maskedAction = ev.action and MotionEvent.ACTION_MASK
            if (maskedAction == MotionEvent.ACTION_UP) {
                companionModel.notifyMotionEventUp(ev)
                if (loadingUrl && !clickThroughUrlString.isNullOrEmpty()) {
                    handleClickThrough(Uri.parse(clickThroughUrlString))
                }
            }
        }
        return false
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Sized from this view's own bounds before super positions the children.
        updateWebViewLayout(right - left, bottom - top)
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Returns super's result unchanged; the change in alpha only re-evaluates registration.
     */
    override fun onSetAlpha(alpha: Int): Boolean {
        val onSetAlpha = super.onSetAlpha(alpha)
        updateRegistration()
        return onSetAlpha
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateRegistration()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateRegistration()
    }

    /**
     * Registration is dropped before cleanup, so the model registers again once initialization
     * finishes.
     */
    fun reconnect() {
        // With this false, the size and visibility hooks cannot re-register until the model
        // reports initialization finished again.
        ipcInitializationDone = false
        if (isRegistered) {
            isRegistered = false
            companionModel.unregister()
        }
        companionModel.cleanup()
        companionModel.initialize()
    }

}
