/*
 * Runs once a downloaded VAST file has been built into an ad break manager. It reports impressions
 * for every ad break, then trackings at each default position, and finally passes the stored
 * completed flag to the fetch context callback.
 */
package com.obleno.obfuscated.callbacks

import com.ad.core.adBaseManager.AdEvent
import com.obleno.obfuscated.podcast.AdPodcastBreakManager
import com.obleno.obfuscated.v.PodcastAdData

class ImpressionReporter(val parent: VastParser, val completed: Boolean) : (AdPodcastBreakManager?) -> Unit {
    override fun invoke(breakManager: AdPodcastBreakManager?) {
        breakManager?.let { adBreakManager ->
            AdEvent.Type.Position.defaultPositions().also { positions ->
                adBreakManager.adBreaks.forEach { ad: PodcastAdData ->
                    adBreakManager.impressionsAndTrackingsReporting.reportImpressions(adBreakManager, ad.adData, true)

                    // Ads without a duration are tracked with 0.0.
                    positions.forEach { position ->
                        adBreakManager.impressionsAndTrackingsReporting.reportTrackings(adBreakManager, ad.adData, ad.adData.duration ?: 0.0, position, true)
                    }
                }
            }
        }
        // Runs even when the break manager is null, passing no error.
        this.parent.parent.context.context.callback?.also { it(this.completed, null) }
    }
}
