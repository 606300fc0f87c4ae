package com.welredor.android.ads

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.welredor.android.Welredor

/**
 * An ad request targeted at the user's segments: the segment ids under "welredor" and the SDK's
 * user id under "welredor_id".
 */
class WelredorAdManagerAdRequestBuilder(private val welredor: Welredor) {
    fun build(): AdManagerAdRequest =
        AdManagerAdRequest.Builder()
            .addCustomTargeting(SEGMENTS_KEY, welredor.getCurrentSegments().map { it.toString() })
            .addCustomTargeting(USER_ID_KEY, welredor.currentUserId())
            .build()

    companion object {
        const val SEGMENTS_KEY = "welredor"
        const val USER_ID_KEY = "welredor_id"
    }
}
