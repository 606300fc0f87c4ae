package com.ad.core.adFetcher

import android.net.Uri
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.VastContainer
import com.ad.core.adManager.AdManager
import com.ad.core.macro.MacroContext
import com.ad.core.macro.internal.replaceMacros
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.google.android.gms.internal.ads.AdAnalyticsHelper
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.obfuscated.admanager.AdManagerImpl
import com.obleno.obfuscated.adfetch.AdManagerCreatedCallback
import com.obleno.obfuscated.adfetch.FinalAdTreeProcessor
import com.obleno.obfuscated.adfetch.RetrieveAdsCallback
import com.obleno.obfuscated.adfetch.RetrieveContext
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Fetches the VAST of an [AdRequest]: the ad tag is requested with its macros expanded, the VAST
 * parsed, and Wrappers followed (up to [MAX_WRAPPER_DEPTH] deep) until their InLine ads.
 */
class AdRequestConnection(val adRequest: AdRequest) {

    /** One VAST request: its URI, the macro context it is expanded with and the Wrappers that led to it. */
    class PendingRequest(val uri: Uri, val macroContext: MacroContext?, val wrapperAds: List<Ad> = emptyList(), val depth: Int = 0)

    /** The outcome of one VAST request: the response (XML and headers) or its error. */
    class AdRequestListener(val metadata: Pair<String, *>?, val error: Error?)

    private val results = mutableListOf<AdRequestListener>()
    private val noAdUrls = mutableMapOf<Int, List<String>>()
    private var task: LaunchRequestTask? = null

    /**
     * Client-side ads: the callback gets an ad manager for the fetched ads, or the error.
     */
    @JvmOverloads
    fun requestAds(macroContext: MacroContext? = null, callback: (AdManager?, Error?) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        start(macroContext, AdManagerCreatedCallback(RetrieveContext(macroContext, this, callback)) as (List<*>?, Map<*, *>?, Error?, Pair<String, *>?) -> Unit)
    }

    /**
     * The fetched ads as a list, with the raw VAST of the first response.
     */
    fun requestAdsList(macroContext: MacroContext?, callback: (List<AdDataForModules>?, Map<String?, String>?, Error?, String?) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        start(macroContext, AdRequestResultAdapter(callback as (List<*>?, Map<*, *>?, Error?, String?) -> Unit))
    }

    private fun start(macroContext: MacroContext?, callback: (List<*>?, Map<*, *>?, Error?, Pair<String, *>?) -> Unit) {
        val uri = adRequest.uri ?: throw SDKError.buildSdkError(SDKError.SDKErrorCode.MISSING_URL)
        LaunchRequestTask(this, PendingRequest(uri, macroContext), callback).also { task = it }.invoke()
    }

    suspend fun executeRequest(pendingRequest: PendingRequest, callback: (List<*>?, Map<*, *>?, Error?, Pair<String, *>?) -> Unit) {
        val launched = task ?: return
        fetch(pendingRequest, launched.ads)
        RetrieveAdsCallback(launched).invoke(kotlinx.coroutines.CoroutineScope(kotlin.coroutines.coroutineContext))
    }

    suspend fun processFinalAdTree(ads: List<AdDataForModules>, callback: (List<*>?, Map<*, *>?, Error?, Pair<String, *>?) -> Unit) {
        val first = results.firstOrNull { it.metadata != null } ?: AdRequestListener(null, null)
        coroutineScope {
            FinalAdTreeProcessor(ads, noAdUrls.toMap(), callback, first, results.filter { it.error != null }.toMutableList()).invoke(this)
        }
    }

    internal fun logAdManagerCreated(adManager: AdManagerImpl) {
        AdSDK.analytics?.log(
            AnalyticsEvent(
                "ad-manager-created",
                "ADREN",
                AnalyticsCollector.Level.INFO,
                AdAnalyticsHelper.defaultParams(adManager, null, null),
                adRequest.analyticsLifecycle.customData?.params
            )
        )
    }

    private suspend fun fetch(request: PendingRequest, into: MutableList<AdDataForModules>) {
        var url = replaceMacros(request.uri.toString(), request.macroContext)
        adRequest.palNonceHandler?.let { url = Uri.parse(url).buildUpon().appendQueryParameter("paln", it.getNonce()).build().toString() }
        val result = suspendCoroutine<ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>> { continuation ->
            URLDataTask(url).execute { _, resultIO -> continuation.resume(resultIO) }
        }
        val response = result.success
        if (response == null) {
            results.add(AdRequestListener(null, result.failure))
            return
        }
        val container = VastContainer.Builder().vastXMLContentString(response.first).build()
        if (container == null) {
            results.add(AdRequestListener(response, SDKError.buildSdkError(SDKError.SDKErrorCode.PARSING_ERROR)))
            return
        }
        results.add(AdRequestListener(response, null))
        val ads = container.ads.orEmpty().sortedBy { it.sequence ?: -1 }
        if (ads.isEmpty()) {
            container.errorList?.takeIf { it.isNotEmpty() }?.let { noAdUrls[into.size] = it }
        }
        for (ad in ads) {
            if (ad.inLine != null) {
                into.add(AdDataImpl(ad.id, ad, request.wrapperAds))
            } else {
                val next = ad.wrapper?.vastAdTagURI?.trim()
                if (next != null && request.depth < MAX_WRAPPER_DEPTH) {
                    fetch(PendingRequest(Uri.parse(next), request.macroContext, request.wrapperAds + ad, request.depth + 1), into)
                }
            }
        }
    }

    companion object {
        const val MAX_WRAPPER_DEPTH = 5
    }
}
