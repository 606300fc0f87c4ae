package com.obleno.obfuscated.callbacks

import android.net.Uri
import com.obleno.core.podcast.OblenoAdPodcastManager

/**
 * One podcast download: its manager, the podcast's URI, where the file goes and who hears the
 * outcome (success, or the error).
 */
class VastFetchContext(
    val podcastManager: OblenoAdPodcastManager,
    val uri: Uri,
    val destination: Uri,
    val callback: ((Boolean, Exception?) -> Unit)?
)
