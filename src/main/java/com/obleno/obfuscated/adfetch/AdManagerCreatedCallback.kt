/*
 * Receives the outcome of an ad fetch and reports either a configured ad manager or the error
 * through the retrieve context's callback, never both.
 */
package com.obleno.obfuscated.adfetch

import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleManager
import com.obleno.obfuscated.admanager.AdManagerImpl

internal class AdManagerCreatedCallback(
    private val retrieveContext: RetrieveContext
) : Function4<List<AdDataForModules>?, Map<Int, List<String>>?, Error?, Pair<*, *>?, Unit> {
    override fun invoke(
        ads: List<AdDataForModules>?,
        extras: Map<Int, List<String>>?,
        error: Error?,
        metadata: Pair<*, *>?
    ) {
        // A null ad list selects the error path, while an empty list still produces a manager.
        ads?.let {
            val adManager: AdManagerImpl = AdManagerImpl(ArrayList(ads), extras)
            adManager.macroContext = retrieveContext.macroContext
            adManager.analyticsLifecycle = retrieveContext.connection.adRequest.analyticsLifecycle
            adManager.palNonceHandler = retrieveContext.connection.adRequest.palNonceHandler
            // The manager is fully configured before it is logged and announced to modules, so
            // both see the context's state.
            retrieveContext.connection.logAdManagerCreated(adManager)
            ModuleManager.adManagerCreatedWith(adManager)
            retrieveContext.callback(adManager, null)
        } ?: retrieveContext.callback(null, error)
    }
}
