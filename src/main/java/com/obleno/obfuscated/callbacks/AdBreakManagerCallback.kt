/*
 * Installs a non-null ad break manager on the shared podcast manager, then plays the fetcher's
 * URI.
 */
package com.obleno.obfuscated.callbacks

import com.obleno.obfuscated.podcast.AdPodcastBreakManager

class AdBreakManagerCallback(val vastFetcher: VastFileFetcher) : (AdPodcastBreakManager?) -> Unit {
    override fun invoke(breakManager: AdPodcastBreakManager?) {
        // A null manager is ignored, so nothing plays.
        breakManager?.let { manager ->
            vastFetcher.context.podcastManager.adBreakManager = manager
            vastFetcher.context.podcastManager.play(vastFetcher.uri)
        }
    }
}
