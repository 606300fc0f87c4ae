/*
 * Handles a companion detection response. It reports to the companion owner's manager only when
 * the result's first element is a non-empty string and the request params have an identifier.
 */
package com.obleno.obfuscated.streamcallbacks

import com.ad.core.utils.phone.ResultIO
import request.RequestParams

internal class CompanionDetectCallback(
    firstExtra: String,
    secondExtra: String,
    thirdExtra: String,
    private val companionOwner: CompanionOwner,
    private val params: RequestParams
) : ((ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit) {
    override fun invoke(result: ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) {
        // When success, its first element or the identifier is null, the call does nothing.
        val success = result.success as Pair<*, *>?
        success?.first?.let { companionData ->
            if ((companionData as String).isNotEmpty()) {
                params.identifier?.let {
                    companionOwner.manager.companionDetected(
                        it,
                        companionData
                    )
                }
            }
        }
    }
}
