package com.obleno.obfuscated.callbacks

import com.obleno.core.podcast.OblenoAdPodcastManager

/**
 * The podcast manager that streams a podcast with its ads.
 */
class PodcastFetchContext(val podcastManager: OblenoAdPodcastManager)
