/*
 * Wraps a URL task completion so each finished request is first logged as an AFR request for this
 * URL and session, then its result is passed unchanged to the wrapped callback.
 */
package com.obleno.obfuscated.callbacks

import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.core.podcast.OblenoAdPodcastManager

class AfrRequestLogger(val podcastManager: OblenoAdPodcastManager, val url: String, val sessionId: String, val callback: (ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit) : (URLDataTask, ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit {
    override fun invoke(task: URLDataTask, resultIO: ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) {
        // adBreakManager is read when the request finishes, not at construction, so the log gets
        // whichever manager is current then.
        this.podcastManager.logAfrRequest(url, sessionId, this.podcastManager.adBreakManager)
        this.callback(resultIO)
    }
}
