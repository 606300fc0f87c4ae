package com.obleno.core.streaming

import android.net.Uri
import android.os.SystemClock
import com.ad.core.AdSDK
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.streaming.AdManagerStreamingSettings
import com.ad.core.streaming.AdStreamManager
import com.google.android.gms.internal.ads.AdAnalyticsHelper
import com.obleno.common.AdPlayer
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent

/**
 * The stream manager of the SDK: it reads the ad-break markers of the stream's metadata. A
 * metadata value carrying "insertionType" and "durationMilliseconds" (as query parameters of a
 * stream URL or as key=value pairs) marks the start of an ad, with its "adId"; when the value is
 * itself an http(s) URL, that URL is the ad's VAST request.
 */
class OblenoAdStreamManager(settings: AdManagerStreamingSettings?) : AdStreamManager(settings) {

    override fun onMetadataFromPlayer(metadataList: List<AdPlayer.MetadataItem>, metadataTimestamp: Long) {
        for (item in metadataList) {
            val values = parseMetadata(item.value)
            val durationMillis = values["durationMilliseconds"]?.toDoubleOrNull() ?: continue
            if (values["insertionType"] == null) continue
            val value = item.value.trim().trim('\'')
            val url = value.takeIf { it.startsWith("http://", true) || it.startsWith("https://", true) }
            adBreakDetected(url, values["adId"], durationMillis / 1000.0, toUptime(metadataTimestamp))
        }
    }

    internal fun logAfrRequest(id: String, afrUrl: String, adBaseManager: AdBaseManagerForModules?) {
        val params = LinkedHashMap<String, Any>(AdAnalyticsHelper.defaultParams(adBaseManager, adBaseManager?.ads?.firstOrNull { it.id == id }, null))
        params["afrUrl"] = afrUrl
        AdSDK.analytics?.log(
            AnalyticsEvent(
                "ad-stream-manager-afr-request",
                "ADREN",
                AnalyticsCollector.Level.INFO,
                params,
                adBaseManager?.analyticsLifecycle?.customData?.params
            )
        )
    }

    /**
     * Metadata times are uptime milliseconds; a wall-clock time (as some players send) is turned
     * into the uptime it stands for.
     */
    private fun toUptime(timestamp: Long): Long {
        val uptime = SystemClock.uptimeMillis()
        return if (timestamp > uptime) uptime - (System.currentTimeMillis() - timestamp) else timestamp
    }

    private fun parseMetadata(value: String): Map<String, String> {
        val text = value.trim().trim('\'')
        val query = if (text.contains('?')) text.substringAfter('?') else text
        val values = LinkedHashMap<String, String>()
        for (pair in query.split('&', ';')) {
            val key = pair.substringBefore('=', "").trim()
            if (key.isEmpty()) continue
            values[key] = Uri.decode(pair.substringAfter('=').trim().trim('\''))
        }
        return values
    }
}
