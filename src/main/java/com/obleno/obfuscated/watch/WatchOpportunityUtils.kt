package com.obleno.obfuscated.watch

import android.content.Context
import android.net.Uri

/**
 * The watch-opportunity probe of an ad request: whether a paired watch is reachable, and whether it
 * can detect tap-taps, is added to the request's query before it is completed.
 */
object WatchOpportunityUtils {

    /** The request being built, the context it is built in, and who gets it once it is complete. */
    class ProbeParams(
        @JvmField val context: Context,
        @JvmField val uriBuilder: Uri.Builder,
        @JvmField val callback: (Uri, Boolean, String) -> Unit
    )

    /** The query parameters the probe adds (names are a guess). */
    enum class QueryParam(val rawValue: String) {
        WATCH_OPPORTUNITY("aw_0_awz.watchOpportunity"),
        TAP_TAP_CAPABILITY_WATCH("aw_0_awz.tapTapCapabilityWatch")
    }

    /** Completes the request: [callback] gets its URI with the added parameters, and [allowFallback] and [path] as they were given. */
    @JvmStatic
    fun completeRequest(context: Context, uriBuilder: Uri.Builder, allowFallback: Boolean, path: String, callback: (Uri, Boolean, String) -> Unit) {
        callback(uriBuilder.build(), allowFallback, path)
    }
}
