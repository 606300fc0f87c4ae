/*
 * Handles the result of a companion ad request. A non-empty response body is added as a companion
 * to one podcast ad, and an AdUpdated state event is sent through the current break manager so
 * listeners see the change. Failures are ignored.
 */
package com.obleno.obfuscated.callbacks

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.utils.phone.ResultIO
import com.obleno.core.podcast.OblenoAdPodcastManager
import tracking.AdBreakEvent
import com.obleno.obfuscated.v.PodcastAdData

class CompanionAdUpdater(val podcastManager: OblenoAdPodcastManager, val podcastData: PodcastAdData) : (ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit {
      override fun invoke(result: ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) {
          when (result) {
               is ResultIO.Success -> {
                   val companionString: String? = result.success?.first
                   // An empty or missing body adds nothing and sends no event.
                   if (null != companionString && companionString.isNotEmpty()) {
                       podcastData.adData.addAdCompanion(companionString)

                       // If no break manager is set, the companion is still added but no event is
                       // sent.
                       this@CompanionAdUpdater.podcastManager.adBreakManager?.dispatchEvent(AdBreakEvent(AdEvent.Type.State.AdUpdated, podcastData.adData, null))
                   }
               }
               else -> {}
          }
      }

}
