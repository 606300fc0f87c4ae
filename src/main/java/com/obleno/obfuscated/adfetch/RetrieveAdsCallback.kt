/*
 * Coroutine body that forwards a launch task's ads and callback to its connection for final
 * ad-tree processing.
 */
package com.obleno.obfuscated.adfetch

import com.ad.core.adFetcher.LaunchRequestTask
import kotlinx.coroutines.CoroutineScope

internal class RetrieveAdsCallback(private val request: LaunchRequestTask) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        this.request.connection.processFinalAdTree(this.request.ads, this.request.callback)
    }
}
