package f6

import android.view.View
import com.ad.core.video.AdVideoFriendlyObstruction
import com.ad.core.video.AdVideoUIManager
import com.ad.core.video.AdVideoView
import com.iab.omid.library.standin.adsession.CreativeType
import com.iab.omid.library.standin.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.standin.adsession.Partner
import com.iab.omid.library.standin.adsession.VerificationScriptResource
import com.iab.omid.library.standin.adsession.media.InteractionType
import com.iab.omid.library.standin.adsession.media.PlayerState
import com.obleno.common.video.AdVideoState
import com.obleno.obfuscated.omsdk2.PlayerStateChangeCoroutine
import com.obleno.obfuscated.tracking.UserInteractionEventCoroutine
import kotlinx.coroutines.launch
import omsdk.OmsdkTracker

/**
 * The session of a video ad shown in the AdVideoView of [videoViewId]: the view is registered when
 * the session starts, and the view's state changes, obstructions and click-throughs are reported.
 */
class OmsdkVideoTracker(
    partner: Partner,
    verifications: List<VerificationScriptResource>,
    skipOffset: Double?,
    duration: Double,
    volume: Float,
    private val videoViewId: Int?
) : OmsdkTracker(partner, verifications, CreativeType.VIDEO, skipOffset, duration, volume), AdVideoUIManager.AdVideoUIManagerListener {

    val isSessionStarted get() = started
    val isSessionFinished get() = finished
    /** Player states that came before the session started, reported once it has. */
    val pendingPlayerStates = mutableListOf<PlayerState>()
    /** The last state reported. */
    var currentState: AdVideoState? = null
    var isViewAttached = false
    val videoView: AdVideoView? get() = videoViewId?.let { AdVideoUIManager.getVideoView(it) }

    init {
        AdVideoUIManager.addListener(this)
    }

    /** The view's state when tracking starts is the first one reported. */
    fun attachVideoView(videoView: AdVideoView) {
        pendingPlayerStates.add(toPlayerState(videoView.state))
    }

    fun finishSessionStart() {
        startSession()
        pendingPlayerStates.forEach { scope.launch(block = PlayerStateChangeCoroutine(this, it)) }
        pendingPlayerStates.clear()
    }

    override fun shutdown() = super.shutdown().also { AdVideoUIManager.removeListener(this) }

    // a surface set after the session started is registered then
    override fun onSurfaceSet(view: View, adVideoView: AdVideoView) {
        if (adVideoView.videoViewId != videoViewId || isViewAttached || !isSessionStarted || isSessionFinished) return
        adSession?.registerAdView(view)
        isViewAttached = true
    }

    override fun onFriendlyObstructionRegistered(videoViewId: Int, friendlyObstruction: AdVideoFriendlyObstruction) {
        if (videoViewId != this.videoViewId) return
        // the purposes come in the same order, from rawValue 1
        val purpose = FriendlyObstructionPurpose.values()[friendlyObstruction.purpose.rawValue - 1]
        adSession?.addFriendlyObstruction(friendlyObstruction.view, purpose, friendlyObstruction.detailedReason)
    }

    override fun onFriendlyObstructionUnregistered(videoViewId: Int, friendlyObstruction: AdVideoFriendlyObstruction) {
        if (videoViewId == this.videoViewId) adSession?.removeFriendlyObstruction(friendlyObstruction.view)
    }

    override fun onAllFriendlyObstructionsUnregistered(videoViewId: Int) {
        if (videoViewId == this.videoViewId) adSession?.removeAllFriendlyObstructions()
    }

    override fun onVideoStateChanged(videoViewId: Int, state: AdVideoState) {
        if (videoViewId == this.videoViewId) scope.launch(block = PlayerStateChangeCoroutine(this, toPlayerState(state)))
    }

    override fun onVideoClickThrough(videoViewId: Int) {
        if (videoViewId == this.videoViewId) scope.launch { UserInteractionEventCoroutine(this@OmsdkVideoTracker, InteractionType.CLICK)(this) }
    }

    companion object {
        fun toPlayerState(state: AdVideoState): PlayerState = PlayerState.valueOf(state.name)
    }
}
