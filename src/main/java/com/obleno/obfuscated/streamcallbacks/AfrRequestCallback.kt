/*
 * Handles completion of an AFR URL request. It logs the request against the stream manager's
 * current ad manager, then forwards the result unchanged to the completion function.
 */
package com.obleno.obfuscated.streamcallbacks

import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.core.streaming.OblenoAdStreamManager

internal class AfrRequestCallback(
    private val adsManager: OblenoAdStreamManager,
    private val id: String,
    firstExtra: String,
    secondExtra: String,
    thirdExtra: String,
    private val afrURL: String,
    private val completion: (ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit
) : Function2<URLDataTask, ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>, Unit> {

    override fun invoke(task: URLDataTask, result: ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) {
        val adBaseManager = adsManager.getCurrentAdBaseManager()
        // Logging runs for every result, before completion. The current manager is passed only
        // when it is an AdBaseManagerForModules; any other value is logged as null.
        adsManager.logAfrRequest(
            id,
            afrURL,
            if (adBaseManager is AdBaseManagerForModules) adBaseManager else null
        )
        completion.invoke(result)
    }
}
