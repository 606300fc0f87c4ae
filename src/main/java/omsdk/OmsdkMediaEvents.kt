package omsdk

import com.iab.omid.library.standin.adsession.media.MediaEvents
import com.iab.omid.library.standin.adsession.media.PlayerState
import com.obleno.common.log.DefaultLogger

/** A tracker's OM SDK media events; the holder is emptied once the ad session is finished. */
class OmsdkMediaEvents(var adSessionHolder: MediaEvents?) {

    fun playerStateChange(playerState: PlayerState) {
        DefaultLogger.d("P:OmsdkMediaEvents", "playerStateChange() called with: playerState = [$playerState]")
        adSessionHolder?.playerStateChange(playerState)
    }
}
