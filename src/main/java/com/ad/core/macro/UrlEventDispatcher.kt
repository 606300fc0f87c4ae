/*
 * Sends GET requests to tracking URLs, optionally after expanding macros from a MacroContext built
 * out of the current ad manager's playback state. The manager overload builds that context, merges
 * any extra context, and passes it to the context-only overload, which expands the URL and calls
 * fireWithoutMacroExpansion. Requests that fail with a network-level error are stored in
 * requestFailMap and re-run on the main looper by RetryRunnable with growing delays. The callback
 * receives whether the request succeeded, plus the URL, once it finishes or its retries run out.
 * cleanup cancels and unschedules pending retries, and reinit replaces all the shared state.
 */
package com.ad.core.macro

import android.os.Handler
import android.os.Looper

import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.macro.internal.replaceMacros
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.obfuscated.admanager.AdManagerImpl
import com.obleno.obfuscated.adbreak2.AdBreakManager
import com.obleno.obfuscated.podcast.AdPodcastBreakManager
import com.obleno.obfuscated.useragent.UserAgentProvider
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.pow

/**
 * Fires URLs, with or without macro expansion, retrying them when the network is unavailable
 */
object UrlEventDispatcher {

    /**
     * Holds pending retries keyed by the task that failed; an entry is added on the first network
     * failure and removed under lock when a retry finishes or gives up.
     */
    internal var requestFailMap: MutableMap<URLDataTask, RetryRunnable> = mutableMapOf()

    // Re-executes a request that failed for lack of network, with exponential backoff, for up to 10 attempts
    class RetryRunnable(val urlDataTask: URLDataTask, val callback: ((Boolean, String) -> Unit)?) : Runnable {
        // Starts at 1, so the first scheduled retry waits exponentialBackoffTimeDelay(1) = 2000
        // ms; each further network failure increments it before posting, giving 4000, 8000 ms and
        // so on.
        var attemptCount = 1

        override fun run() {
            urlDataTask.execute { request, resultIO ->
                if (failedWithNoInternet(resultIO) && attemptCount < 10) {
                    // The pre-increment makes each delay longer than the last; once attemptCount
                    // reaches 10, the next failure falls to the else branch, so the task re-runs
                    // at most 10 times after the first attempt, the last wait being 2^10 s =
                    // 1,024,000 ms.
                    mainHandler.postDelayed(this, exponentialBackoffTimeDelay(++attemptCount))
                } else {
                    // Any result other than a retryable network failure, or any failure on the
                    // tenth retry, ends the retries: the entry leaves the map and the callback
                    // reports whether the final result was a Success.
                    lock.lock()
                    requestFailMap.remove(request)
                    lock.unlock()
                    callback?.invoke(resultIO is ResultIO.Success, urlDataTask.urlString)
                }
            }
        }
    }

    private var lock = ReentrantLock()
    /**
     * Retries are posted here, so each RetryRunnable.run starts on the main thread.
     */
    private var mainHandler = Handler(Looper.getMainLooper())
    /**
     * Builds the context per manager type; for the three known types, currentIndex -1 means no ad
     * is current. Any other type yields an empty context only when additionalMacroContext is
     * non-null, and null otherwise.
     */
    fun fireWithMacroExpansion(urlString: String, adBaseManager: AdBaseManager?,
                               additionalMacroContext: MacroContext?,
                               callback: ((Boolean, String) -> Unit)? = null) {
        val runtimeContext = when (adBaseManager) {
            is AdManagerImpl -> {
                // With an ad current, the ad player and adList entry supply play heads, asset,
                // serving id, capabilities, state and type; with index -1 the integrator's content
                // player and ad type are used, and adPlayHead, assetUri and adServingId stay null.
                val currentIndex = adBaseManager.currentIndex
                val runtimeContext = MacroContext(
                    contentPlayHead = if (currentIndex != -1) adBaseManager.adPlayer?.currentTime else AdSDK.integratorContext?.contentPlayer?.currentTime,
                    adPlayHead = if (currentIndex != -1) adBaseManager.adPlayer?.currentTime else null,
                    mediaPlayHead = if (currentIndex == -1) AdSDK.integratorContext?.contentPlayer?.currentTime else null,
                    assetUri = if (currentIndex != -1) adBaseManager.adList[currentIndex].mediaUrlString else null,
                    adServingId = if (currentIndex != -1) adBaseManager.adList[currentIndex].inlineAd?.inLine?.adServingId else null,
                    playerCapabilities = if (currentIndex != -1) adBaseManager.adPlayer?.playerCapabilities else AdSDK.integratorContext?.contentPlayer?.playerCapabilities,
                    playerState = if (currentIndex != -1) adBaseManager.adPlayer?.playerState else AdSDK.integratorContext?.contentPlayer?.playerState,
                    adType = if (currentIndex != -1) adBaseManager.adList[currentIndex].apparentAdType() else AdSDK.integratorContext?.adType,
                    clientUA = UserAgentProvider.Companion.forPlayer(adBaseManager.adPlayer),
                    adCount = adBaseManager.advanceCount
                )

                // The stored context is copied before runtime values are merged into it; a null
                // result falls back to an empty MacroContext.
                val macroContext = Utils.deepCopy(adBaseManager.macroContext)
                (macroContext ?: MacroContext()).also { it.updateContext(runtimeContext) }
            }
            is AdBreakManager -> {
                val currentIndex = adBaseManager.currentIndex
                val totalTime = adBaseManager.adPlayer?.currentTime
                val mediaPlayHead = adBaseManager.adPlayer?.currentTime
                // While the current ad has not reached Completed, adPlayHead carries the player
                // time and mediaPlayHead is null; with no current ad, or a completed one, the two
                // swap. Both break managers mark serverSide as SERVER_ON_BEHALF_OF_A_CLIENT.
                val runtimeContext = MacroContext(
                    contentPlayHead = totalTime,
                    mediaPlayHead = if (currentIndex != -1
                        && adBaseManager.states[currentIndex] != AdEvent.Type.State.Completed
                    ) null else mediaPlayHead,
                    assetUri = if (currentIndex != -1) adBaseManager.ads[currentIndex].mediaUrlString else null,
                    adServingId = if (currentIndex != -1) adBaseManager.ads[currentIndex].inlineAd?.inLine?.adServingId else null,
                    playerCapabilities = if (currentIndex != -1) adBaseManager.adPlayer?.playerCapabilities else AdSDK.integratorContext?.contentPlayer?.playerCapabilities,
                    playerState = if (currentIndex != -1) adBaseManager.adPlayer?.playerState else AdSDK.integratorContext?.contentPlayer?.playerState,
                    adType = if (currentIndex != -1) adBaseManager.ads[currentIndex].apparentAdType() else AdSDK.integratorContext?.adType,
                    clientUA = UserAgentProvider.Companion.forPlayer(adBaseManager.adPlayer),
                    adCount = adBaseManager.adCount,
                    serverSide = ServerSide.SERVER_ON_BEHALF_OF_A_CLIENT,
                    adPlayHead = if (currentIndex != -1 && adBaseManager.states[currentIndex] != AdEvent.Type.State.Completed) {
                        adBaseManager.adPlayer?.currentTime
                    } else null
                )

                val macroContext = Utils.deepCopy(adBaseManager.macroContext)
                (macroContext ?: MacroContext()).also { it.updateContext(runtimeContext) }
            }

            is AdPodcastBreakManager -> {
                val currentIndex = adBaseManager.currentIndex
                val totalTime = adBaseManager.adPlayer?.currentTime
                val mediaPlayHead = adBaseManager.adPlayer?.currentTime
                // Follows the same play-head and fallback rules as the AdBreakManager branch, but
                // reads ad data from adModules.
                val runtimeContext = MacroContext(
                    contentPlayHead = totalTime,
                    mediaPlayHead = if (currentIndex != -1
                        && adBaseManager.states[currentIndex] != AdEvent.Type.State.Completed
                    ) null else mediaPlayHead,
                    assetUri = if (currentIndex != -1) adBaseManager.adModules[currentIndex].mediaUrlString else null,
                    adServingId = if (currentIndex != -1) adBaseManager.adModules[currentIndex].inlineAd?.inLine?.adServingId else null,
                    playerCapabilities = if (currentIndex != -1) adBaseManager.adPlayer?.playerCapabilities else AdSDK.integratorContext?.contentPlayer?.playerCapabilities,
                    playerState = if (currentIndex != -1) adBaseManager.adPlayer?.playerState else AdSDK.integratorContext?.contentPlayer?.playerState,
                    adType = if (currentIndex != -1) adBaseManager.adModules[currentIndex].apparentAdType() else AdSDK.integratorContext?.adType,
                    clientUA = UserAgentProvider.Companion.forPlayer(adBaseManager.adPlayer),
                    adCount = adBaseManager.adCount,
                    serverSide = ServerSide.SERVER_ON_BEHALF_OF_A_CLIENT,
                    adPlayHead = if (currentIndex != -1 && adBaseManager.states[currentIndex] != AdEvent.Type.State.Completed) {
                        adBaseManager.adPlayer?.currentTime
                    } else null
                )

                val macroContext: MacroContext? = Utils.deepCopy(null)
                (macroContext ?: MacroContext()).also { it.updateContext(runtimeContext) }
            }
            else -> additionalMacroContext?.let { MacroContext() }
        }

        // Extra context is merged after the manager-derived values; when runtimeContext is null
        // nothing is merged, and macros are expanded with a null context.
        additionalMacroContext?.let { runtimeContext?.updateContext(it) }

        fireWithMacroExpansion(
            urlString = urlString,
            macroContext = runtimeContext,
            callback = callback
        )
    }

    fun fireWithMacroExpansion(urlString: String, macroContext: MacroContext?,
                               callback: ((Boolean, String) -> Unit)? = null) {
        // replaceMacros fills the URL's placeholders from macroContext, and the resulting string
        // is fired unchanged.
        val expandedUrl = replaceMacros(urlString, macroContext)
        fireWithoutMacroExpansion(expandedUrl, callback)
    }

    fun fireWithoutMacroExpansion(urlString: String, callback: ((Boolean, String) -> Unit)? = null) {
        // A plain GET whose three trailing arguments are null; successes and non-network failures
        // go straight to the callback, while only network-level failures enter the retry path.
        val urlDataTask = URLDataTask(urlString, Utils.HttpMethodEnum.GET, null, null, null)
        urlDataTask.execute { request, resultIO ->
            if (failedWithNoInternet(resultIO)) {
                // The runnable is stored under the failed request so cleanup can cancel and
                // unschedule it; its first run waits exponentialBackoffTimeDelay(1) = 2000 ms.
                val runnable = RetryRunnable(request, callback)
                lock.lock()
                requestFailMap[request] = runnable
                lock.unlock()
                mainHandler.postDelayed(runnable, exponentialBackoffTimeDelay(runnable.attemptCount))
            } else {
                callback?.invoke(resultIO is ResultIO.Success, urlString)
            }
        }
    }

    /**
     * Cancels every stored task and removes every scheduled runnable from the handler, then
     * empties the map under lock.
     */
    fun cleanup() {
        for (key in requestFailMap.keys) {
            key.cancel()
        }
        for (runnable in requestFailMap.values) {
            // The runnable was posted as a callback, so it is removed with removeCallbacks.
            mainHandler.removeCallbacks(runnable)
        }
        lock.lock()
        requestFailMap.clear()
        lock.unlock()
    }

    // Only network-level failures (unknown host, timeout, interruption) are retried
    private fun failedWithNoInternet(resultIO: ResultIO<*, *>): Boolean {
        // A Success, or a Failure whose payload is not an SDKError, gives a null failure, so every
        // comparison below is false and no retry happens.
        val failure = (resultIO as? ResultIO.Failure<*, *>)?.failure as? SDKError
        return failure?.sdkErrorCode == SDKError.SDKErrorCode.UNKNOWN_HOST ||
                failure?.sdkErrorCode == SDKError.SDKErrorCode.REQUEST_TIMEOUT ||
                failure?.sdkErrorCode == SDKError.SDKErrorCode.REQUEST_INTERRUPTED
    }

    /**
     * Returns 2^failCount seconds in milliseconds: 1 gives 2000, 3 gives 8000, and 10 gives
     * 1,024,000.
     */
    internal fun exponentialBackoffTimeDelay(failCount: Int): Long =
        (2.0.pow(failCount)*1000).toLong()

    internal fun reinit() {
        cleanup() // release the old instance
        // After cleanup, the map, lock and handler are replaced with new instances.
        requestFailMap = mutableMapOf()
        lock = ReentrantLock()
        mainHandler = Handler(Looper.getMainLooper())
    }
}
