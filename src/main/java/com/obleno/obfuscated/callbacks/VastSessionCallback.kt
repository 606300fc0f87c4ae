/*
 * With a session id, requests the VAST file for the context URI and continues with
 * VastDownloadScheduler. Without one, it reports failure to the context callback.
 */
package com.obleno.obfuscated.callbacks

import android.net.Uri

class VastSessionCallback(val context: VastFetchContext, val uri: Uri) : (String?) -> Unit {
    override fun invoke(sessionId: String?) {
        sessionId?.also {
            context.podcastManager.fetchVastFileWithContinuation(context.uri, it, VastDownloadScheduler(this))
        } ?: run {
            this.context.callback?.also { it(false, Exception("Could not generate session Id")) }
        }
    }
}
