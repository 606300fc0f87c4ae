package com.obleno.obfuscated.adfetch

import com.ad.core.adFetcher.AdRequestConnection
import com.ad.core.adManager.AdManager
import com.ad.core.macro.MacroContext

/**
 * What a client-side ad request needs once its ads are fetched: its macro context, its connection
 * and the integrator's callback.
 */
internal class RetrieveContext(
    val macroContext: MacroContext?,
    val connection: AdRequestConnection,
    val callback: (AdManager?, Error?) -> Unit
)
