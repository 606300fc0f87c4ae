package com.ad.core.macro.internal

import com.ad.core.macro.MacroContext
import com.ad.core.utils.common.extension.limitToDecimals
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

/**
 * Expands the VAST 4 macros of [urlString] ([TIMESTAMP], [CACHEBUSTING], [ERRORCODE], the
 * playheads, [IFA], [CLIENTUA] ...) from [macroContext], each value URL-encoded. [TIMESTAMP] and
 * [CACHEBUSTING] are always filled; a macro whose value the context lacks stays as it is.
 */
fun replaceMacros(urlString: String, macroContext: MacroContext?): String {
    val context = macroContext ?: MacroContext()
    val values = mapOf(
        "TIMESTAMP" to formatTimestamp(context.timestamp ?: Date()),
        "CACHEBUSTING" to (context.cacheBusting ?: Random.nextInt(10000000, 100000000)).toString(),
        "CONTENTPLAYHEAD" to context.contentPlayHead?.let { formatPlayhead(it) },
        "MEDIAPLAYHEAD" to context.mediaPlayHead?.let { formatPlayhead(it) },
        "ADPLAYHEAD" to context.adPlayHead?.let { formatPlayhead(it) },
        "BREAKPOSITION" to context.breakPosition?.rawValue?.toString(),
        "BLOCKEDADCATEGORIES" to context.blockedAdCategories?.joinToString(","),
        "ADCOUNT" to context.adCount?.toString(),
        "TRANSACTIONID" to context.transactionId,
        "ADTYPE" to context.adType?.rawValue,
        "IFA" to context.ifa,
        "IFATYPE" to context.ifaType,
        "CLIENTUA" to context.clientUA,
        "DEVICEUA" to context.deviceUA,
        "SERVERSIDE" to context.serverSide?.rawValue?.toString(),
        "APPBUNDLE" to context.appBundle,
        "VASTVERSIONS" to context.vastVersions?.joinToString(",") { it.rawValue.toString() },
        "PLAYERCAPABILITIES" to context.playerCapabilities?.joinToString(",") { it.rawValue },
        "PLAYERSTATE" to context.playerState?.joinToString(",") { it.rawValue },
        "ASSETURI" to context.assetUri,
        "ADSERVINGID" to context.adServingId,
        "ERRORCODE" to context.errorCode?.toInt()?.toString(),
        "LIMITADTRACKING" to context.limitAdTracking?.let { if (it) "1" else "0" }
    )
    var expanded = urlString
    for ((name, value) in values) {
        if (value == null) continue
        val encoded = URLEncoder.encode(value, "UTF-8")
        expanded = expanded.replace("[$name]", encoded).replace("%%$name%%", encoded)
    }
    return expanded
}

private fun formatTimestamp(date: Date): String {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
    format.timeZone = TimeZone.getDefault()
    return format.format(date)
}

private fun formatPlayhead(seconds: Double): String {
    val millis = (seconds.limitToDecimals(3) * 1000).toLong().coerceAtLeast(0)
    return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000)
}
