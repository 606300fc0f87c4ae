package com.obleno.core.podcast

import android.content.Context
import android.net.Uri
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.VastContainer
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleManager
import com.ad.core.podcast.AdPodcastManager
import com.ad.core.podcast.AdPodcastManagerSettings
import com.ad.core.utils.phone.URLDataTask
import com.google.android.gms.internal.ads.AdAnalyticsHelper
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.core.podcast.internal.rad.RadManager
import com.obleno.obfuscated.callbacks.AdBreakManagerCallback
import com.obleno.obfuscated.callbacks.PodcastFetchContext
import com.obleno.obfuscated.callbacks.SessionIdFetchHandler
import com.obleno.obfuscated.callbacks.VastDownloadHandler
import com.obleno.obfuscated.callbacks.VastFetchContext
import com.obleno.obfuscated.callbacks.VastFetchHandler
import com.obleno.obfuscated.callbacks.VastFileFetcher
import com.obleno.obfuscated.callbacks.VastSessionCallback
import com.obleno.obfuscated.podcast.AdPodcastBreakManager
import com.obleno.obfuscated.v.PodcastAdData
import java.io.File

/**
 * The podcast manager of the SDK. A podcast's ads are stitched into its audio by the ad server:
 * a request for the podcast's URI gives the listening session's id (cookie "AISSessionId"), and
 * the same URI asked with that session id and "vast=1" gives the VAST of the ads placed in it,
 * each at the position of its "AdServer" extension.
 */
class OblenoAdPodcastManager(settings: AdPodcastManagerSettings?) : AdPodcastManager(settings) {

    private var fetchedUri: Uri? = null

    /** Stores and sends the episode's RAD listening events (held here: the listener list is weak). */
    private val radManager = AdSDK.applicationContext?.let { RadManager(it).also(::addListener) }

    override fun onRadMetadata(podcastUri: String, json: String) {
        radManager?.onRadMetadata(podcastUri, json)
    }

    /**
     * Plays a podcast with its ads: the first call fetches its session and VAST, and plays once
     * the ad breaks are built.
     */
    override fun play(uri: Uri) {
        if (uri == fetchedUri && adBreakManager != null) {
            super.play(uri)
            return
        }
        fetchedUri = uri
        fetchSessionId(uri, VastFileFetcher(PodcastFetchContext(this), uri))
    }

    /**
     * Downloads a podcast to [destination] with its VAST, for playing later; [callback] hears the
     * outcome once the ad breaks are built.
     */
    fun downloadPodcast(uri: Uri, destination: Uri, callback: ((Boolean, Exception?) -> Unit)?) {
        val context = VastFetchContext(this, uri, destination, callback)
        fetchSessionId(uri, VastSessionCallback(context, uri))
    }

    private fun fetchSessionId(uri: Uri, callback: (String?) -> Unit) {
        URLDataTask(uri.toString()).execute(SessionIdFetchHandler(this, callback, uri))
    }

    private fun vastUri(uri: Uri, sessionId: String): Uri =
        uri.buildUpon().appendQueryParameter("sessionId", sessionId).appendQueryParameter("vast", "1").build()

    fun fetchVastFile(uri: Uri, sessionId: String, callback: (AdPodcastBreakManager?) -> Unit) {
        val vast = vastUri(uri, sessionId)
        URLDataTask(vast.toString()).execute(VastFetchHandler(this, callback, vast))
    }

    fun fetchVastFileWithContinuation(uri: Uri, sessionId: String, callback: (String?) -> Unit) {
        val vast = vastUri(uri, sessionId)
        URLDataTask(vast.toString()).execute(VastDownloadHandler(this, callback, vast))
    }

    /**
     * Builds the ad breaks of [vast]: each InLine ad at its position, in the order they play.
     * [reportPlayback] tells whether the ads' pings are fired again while they play.
     */
    fun createAdBreakManager(vast: VastContainer, reportPlayback: Boolean, callback: (AdPodcastBreakManager?) -> Unit) {
        val manager = AdPodcastBreakManager(this)
        vast.ads.orEmpty()
            .filter { it.inLine != null }
            .map { PodcastAdData(AdDataImpl(it.id, it, emptyList(), ignoreMediaFiles = true)) }
            .sortedBy { it.positionInSeconds ?: Double.MAX_VALUE }
            .forEach { manager.addAdBreak(it, reportPlayback) }
        ModuleManager.adBaseManagerCreatedWith(manager)
        adBreakManager = manager
        callback(manager)
    }

    fun saveVastFile(xml: String, destination: Uri) {
        vastFile(destination).writeText(xml)
    }

    fun saveLocationToPreference(destination: Uri) {
        AdSDK.applicationContext?.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)?.edit()
            ?.putString(destination.toString(), vastFile(destination).path)?.apply()
    }

    private fun vastFile(destination: Uri): File = File((destination.path ?: destination.toString()) + ".vast")

    fun logAfrRequest(url: String, sessionId: String, adBaseManager: AdBaseManagerForModules?) {
        log("ad-podcast-manager-afr-request", AnalyticsCollector.Level.INFO, adBaseManager, mapOf("url" to url, "sessionId" to sessionId))
    }

    fun logErrorFetchingSessionId(url: String, message: String?) {
        log("ad-podcast-manager-session-id-error", AnalyticsCollector.Level.ERROR, adBreakManager, mapOf("url" to url, "errorMessage" to (message ?: "unknown").take(200)))
    }

    fun logErrorFetchingVast(url: String, message: String?) {
        log("ad-podcast-manager-vast-error", AnalyticsCollector.Level.ERROR, adBreakManager, mapOf("url" to url, "errorMessage" to (message ?: "unknown").take(200)))
    }

    private fun log(id: String, level: AnalyticsCollector.Level, adBaseManager: AdBaseManagerForModules?, values: Map<String, String>) {
        AdSDK.analytics?.log(
            AnalyticsEvent(id, "ADREN", level, AdAnalyticsHelper.defaultParams(adBaseManager, null, null) + values, adBaseManager?.analyticsLifecycle?.customData?.params)
        )
    }

    companion object {
        private const val PREFERENCES = "obleno-podcast-vast"
    }
}
