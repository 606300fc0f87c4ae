/*
 * Extracts a session id from the Set-Cookie headers of a finished request and passes it to the
 * callback. When the request fails or the header is missing, an error is logged against the URI
 * and the callback gets null.
 */
package com.obleno.obfuscated.callbacks

import android.net.Uri
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.core.podcast.OblenoAdPodcastManager

class SessionIdFetchHandler(val podcastManager: OblenoAdPodcastManager, val callback: (String?) -> Unit, val uri: Uri) : (URLDataTask, ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit {
    override fun invoke(task: URLDataTask, result: ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) {
        when (result) {
            is ResultIO.Success -> {
                // If the success carries no payload, the callback is not invoked at all.
                result.success?.let { response ->
                    if (response.second?.containsKey("Set-Cookie") == true) {
                        // All cookie headers are searched, and the first AISSessionId value (or null) is reported once
                        val sessionId = response.second?.get("Set-Cookie")?.mapNotNull {
                            // For a header "AISSessionId=abc; Path=/", the part "AISSessionId=abc"
                            // is found and split on "=", giving abc. The prefix check guarantees
                            // that index 1 exists.
                            val sessionIdCookie = it.split(";").firstOrNull { it.startsWith("AISSessionId=") }
                            sessionIdCookie?.split("=")?.get(1)
                        }?.firstOrNull()
                        // Headers with no AISSessionId part give null here, and no error is
                        // logged.
                        callback(sessionId)
                    } else {
                        podcastManager.logErrorFetchingSessionId(uri.toString(), "Fetch Session Id failed: Response is missing 'Set-Cookie' header")
                        callback(null)
                    }
                }
            }
            else -> {
                podcastManager.logErrorFetchingSessionId(uri.toString(), result.failure?.message)
                callback(null)
            }
        }
    }
}
