package audibility

import com.iab.omid.library.standin.adsession.CreativeType
import com.iab.omid.library.standin.adsession.Partner
import com.iab.omid.library.standin.adsession.VerificationScriptResource
import omsdk.OmsdkTracker

/** The session of an audio ad: there is no view to register, so it starts at once. */
class OmsdkAudioTracker(
    partner: Partner,
    verifications: List<VerificationScriptResource>,
    skipOffset: Double?,
    duration: Double,
    volume: Float
) : OmsdkTracker(partner, verifications, CreativeType.AUDIO, skipOffset, duration, volume) {

    fun startTracking() = startSession()
}
