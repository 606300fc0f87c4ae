/*
 * Completion step of the offline flow, given to DownloadTask by VastDownloadScheduler. It stores
 * the destination location, then builds the saved XML into an ad break manager whose result goes
 * to ImpressionReporter. If the XML does not build, it reports a parse failure.
 */
package com.obleno.obfuscated.callbacks

import com.ad.core.adFetcher.model.VastContainer

class VastParser(val vastXml: String, val parent: VastDownloadScheduler) : (Boolean) -> Unit {
    override fun invoke(completed: Boolean) {
        this.parent.context.context.also { ctx ->
            ctx.podcastManager.saveLocationToPreference(ctx.destination)
            VastContainer.Builder().vastXMLContentString(vastXml)
                    .acceptInvalidPayload(true).build()?.also { container ->
                ctx.podcastManager.createAdBreakManager(container, true, ImpressionReporter(this, completed))
            } ?: run {
                ctx.callback?.also { it(false, Exception("Could not parse VAST information")) }
            }
        }
    }
}
