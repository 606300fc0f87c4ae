/*
 * Copies newly received ad parameters, verifications and extensions onto one podcast ad's data,
 * overwriting the previous values, with null when an argument is null.
 */
package com.obleno.obfuscated.callbacks

import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.Verification
import com.ad.core.adFetcher.model.VastExtension
import com.obleno.obfuscated.v.PodcastAdData

class AdParametersUpdater(val podcastData: PodcastAdData) : (AdParameters?, List<Verification>?, List<VastExtension>?) -> Unit {
    /**
     * Requires podcastData.adData to be an AdDataImpl; any other type makes the cast throw
     * ClassCastException.
     */
    override fun invoke(params: AdParameters?, adVerifications: List<Verification>?, extensions: List<VastExtension>?) {
        (podcastData.adData as AdDataImpl).also { ad ->
            ad.adParametersString = params?.value
            // If the inline ad has no InLine part, both lists are dropped.
            ad.inlineAd.inLine?.adVerifications = adVerifications
            ad.inlineAd.inLine?.extensions = extensions
        }
    }
}
