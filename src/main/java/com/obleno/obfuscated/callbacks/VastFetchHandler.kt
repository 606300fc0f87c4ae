/*
 * Turns a fetched VAST response into an ad break manager for playback. The body is built into a
 * VastContainer and handed to createAdBreakManager together with the callback. A body that does
 * not build, or a failed request, logs a playback error against the URI and calls back with null.
 */
package com.obleno.obfuscated.callbacks

import android.net.Uri
import com.ad.core.adFetcher.model.VastContainer
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.core.podcast.OblenoAdPodcastManager
import com.obleno.obfuscated.podcast.AdPodcastBreakManager

class VastFetchHandler(val podcastManager: OblenoAdPodcastManager, val callback: (AdPodcastBreakManager?) -> Unit, val uri: Uri) : (URLDataTask, ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit {
    override fun invoke(task: URLDataTask, result: ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) {
        when (result) {
            is ResultIO.Success -> {
                // A success without a payload logs nothing and never invokes the callback.
                result.success?.let { response ->
                    VastContainer.Builder().vastXMLContentString(response.first)
                            .acceptInvalidPayload(true).build()?.also { vast ->
                                this.podcastManager.createAdBreakManager(vast, true, this.callback)
                            } ?: run {
                        this.podcastManager.logErrorFetchingVast(this.uri.toString(), "Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback.")
                        this.callback(null)
                    }
                }
            }
            else -> {
                // The request's error message is appended after a slash. A missing message prints
                // as null.
                this.podcastManager.logErrorFetchingVast(this.uri.toString(), "Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback. / ${result.failure?.message}")
                this.callback(null)
            }
        }
    }
}
