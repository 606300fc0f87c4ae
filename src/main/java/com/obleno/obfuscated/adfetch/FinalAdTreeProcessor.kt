/*
 * Runs as a suspending coroutine body at the end of an ad request. It passes the collected ads and
 * extras to the final callback, or an error when both are empty. The listener's metadata goes with
 * either outcome.
 */
package com.obleno.obfuscated.adfetch

import com.ad.core.adFetcher.AdRequestConnection
import com.ad.core.module.AdDataForModules
import com.obleno.common.SDKError
import kotlinx.coroutines.CoroutineScope

internal class FinalAdTreeProcessor(
    private val ads: List<AdDataForModules>,
    private val extras: Map<Int, List<String>>,
    private val finalCallback: ((List<*>?, Map<*, *>?, Error?, Pair<String, *>?) -> Unit),
    private val state: AdRequestConnection.AdRequestListener,
    private val errors: MutableList<AdRequestConnection.AdRequestListener>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Non-empty extras alone count as success, so the ad list may be empty here.
        if (ads.size > 0 || extras.size > 0) {
            finalCallback(ads, extras, null, state.metadata)
            return
        }
        // Without any ads, report the first collected error, or NO_ADS if there is none
        val errorList = errors.mapNotNull { it.error }
        val error =
            errorList.firstOrNull() ?: SDKError.buildSdkError(SDKError.SDKErrorCode.NO_ADS)
        finalCallback(null, null, error, state.metadata)
    }
}
