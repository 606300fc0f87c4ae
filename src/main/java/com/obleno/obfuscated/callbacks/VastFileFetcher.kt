/*
 * With a session id, fetches the VAST file for the URI and plays it through
 * AdBreakManagerCallback. A null id does nothing.
 */
package com.obleno.obfuscated.callbacks

import android.net.Uri

class VastFileFetcher(val context: PodcastFetchContext, val uri: Uri) : (String?) -> Unit {
    override fun invoke(sessionIdOrNull: String?) {
        sessionIdOrNull?.let { sessionId ->
            context.podcastManager.fetchVastFile(uri, sessionId, AdBreakManagerCallback(this@VastFileFetcher))
        }
    }
}
