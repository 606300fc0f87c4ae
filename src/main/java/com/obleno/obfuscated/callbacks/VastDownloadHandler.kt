/*
 * Checks a downloaded VAST response before passing it on. If the body builds into a VastContainer,
 * the raw XML string goes to the callback. If it does not build, or the request failed, a download
 * error is logged against the URI and the callback gets null.
 */
package com.obleno.obfuscated.callbacks

import android.net.Uri
import com.ad.core.adFetcher.model.VastContainer
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.core.podcast.OblenoAdPodcastManager

class VastDownloadHandler(val podcastManager: OblenoAdPodcastManager, val callback: (String?) -> Unit, val uri: Uri) : (URLDataTask, ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit {
    override fun invoke(task: URLDataTask, result: ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) {
        when (result) {
            is ResultIO.Success -> {
                // A success without a payload invokes no callback.
                result.success?.let { response ->
                    // The VAST payload is only parsed to validate it; the raw XML is passed on
                    VastContainer.Builder().vastXMLContentString(response.first)
                            .acceptInvalidPayload(true).build()?.let { vast ->
                                this.callback(response.first)
                            } ?: run {
                        // Reached when build() returns null even though invalid payloads are
                        // accepted.
                        this.podcastManager.logErrorFetchingVast(this.uri.toString(), "Download stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the download.")
                        this.callback(null)
                    }
                }
            }
            else -> {
                // Same message as the build failure, with the request's error text appended after
                // a slash. A missing message prints as null.
                this.podcastManager.logErrorFetchingVast(this.uri.toString(), "Download stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the download. / ${result.failure?.message}")
                this.callback(null)
            }
        }
    }
}
