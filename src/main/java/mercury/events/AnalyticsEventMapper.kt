/*
 * Turns analytics events into lifecycle records and builds the client-fields protobuf that goes
 * with one of them. mapToLifecycleEvents picks an event type from the event id, or from the VAST
 * sub-event for "trigger-vast-event". Unmatched events produce nothing. Matched ones are filled
 * from the event's params and custom params, plus device audio and network state.
 * buildClientFields accepts a Base64 protobuf from the custom params or starts empty. Either way
 * applyLifecycleFields then writes the record's volume, timestamp, timezone and background flag
 * over it.
 */
package mercury.events

import android.content.Context
import android.media.AudioManager
import android.util.Base64
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import com.obleno.mercury.events.proto.ClientFieldsEvent
import com.obleno.obfuscated.lifecycle.AnalyticsEventType
import network.NetworkObserver
import java.util.TimeZone

class AnalyticsEventMapper(
    context: Context,
    val deviceNetworkObserver: NetworkObserver,
    val encoder: ClientFieldsEncoder,
) {
    /**
     * Resolved once at construction: the first BuildConfig whose version name is found wins,
     * otherwise the fixed string is used. It then appears in every record's adPlayerName.
     */
    val sdkVersion: String = Utils.getBuildVersionName("com.ad.core.BuildConfig")
        ?: Utils.getBuildVersionName("com.obleno.sdk.BuildConfig")
        ?: "7.5.0"
    val packageName = Utils.getPackageName(context)
    /**
     * Obtained once and queried on each mapped event carrying a volume, so the reported volume
     * follows the current device level.
     */
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * An unknown VAST sub-event falls through to the id lookup below. "trigger-vast-event" is not
     * listed there, so it also ends as null and yields an empty list.
     */
    fun mapToLifecycleEvents(event: AnalyticsEvent): List<LifecycleEvent> {
        val mappedEventType = when {
            event.id == "trigger-vast-event" -> when (event.params["event"]) {
                "start" -> AnalyticsEventType.START
                "creativeView" -> AnalyticsEventType.CREATIVE_VIEW
                "firstQuartile" -> AnalyticsEventType.FIRST_QUARTILE
                "midpoint" -> AnalyticsEventType.MIDPOINT
                "thirdQuartile" -> AnalyticsEventType.THIRD_QUARTILE
                "complete" -> AnalyticsEventType.COMPLETE
                "notUsed" -> AnalyticsEventType.DISCARD
                "mute" -> AnalyticsEventType.MUTE
                "unmute" -> AnalyticsEventType.UNMUTE
                else -> null
            }
            else -> null
        } ?: when (event.id) {
            "trigger-error" -> AnalyticsEventType.PLAYBACK_ERROR
            "request-ads" -> AnalyticsEventType.REQUEST
            "request-ads-error" -> AnalyticsEventType.REQUEST_ERROR
            "ad-manager-created" -> AnalyticsEventType.CODE_SERVE
            "ad-manager-empty-ad" -> AnalyticsEventType.EMPTY
            "ad-manager-error" -> AnalyticsEventType.PLAYBACK_ERROR
            "ad-manager-player-error" -> AnalyticsEventType.PLAYBACK_ERROR
            "ad-manager-reset" -> AnalyticsEventType.RESET
            "ad-manager-pause" -> AnalyticsEventType.PAUSE
            "ad-manager-resume" -> AnalyticsEventType.RESUME
            "ad-manager-skip" -> AnalyticsEventType.SKIP
            "trigger-impression" -> AnalyticsEventType.IMPRESSION
            "ad-companion-view-click" -> AnalyticsEventType.CLICK
            "ad-companion-view-load-error" -> AnalyticsEventType.COMPANION_ERROR
            "interactive-manager-detector-event-fire" -> AnalyticsEventType.INTERACTION_DETECTOR_EVENT
            "interactive-manager-detector-action-event-fire" -> AnalyticsEventType.INTERACTION_DETECTOR_ACTION_EVENT
            "interactive-manager-detector-detected" -> AnalyticsEventType.INTERACTION_DETECTOR_DETECTED
            "interactive-manager-detector-not-detected" -> AnalyticsEventType.INTERACTION_DETECTOR_NOT_DETECTED
            "interactive-manager-detector-error" -> AnalyticsEventType.INTERACTION_DETECTOR_ERROR
            "interactive-manager-schedule-precache-error" -> AnalyticsEventType.INTERACTION_MANAGER_PRECACHE_ERROR
            "interactive-manager-detector-started" -> AnalyticsEventType.INTERACTION_DETECTOR_STARTED
            "interactive-manager-detector-stopped" -> AnalyticsEventType.INTERACTION_DETECTOR_STOPPED
            "interactive-manager-detector-resumed" -> AnalyticsEventType.INTERACTION_DETECTOR_RESUMED
            "interactive-manager-detector-paused" -> AnalyticsEventType.INTERACTION_DETECTOR_PAUSED
            "interactive-manager-detector-finished" -> AnalyticsEventType.INTERACTION_DETECTOR_FINISHED
            "interactive-manager-detector-action-finished" -> AnalyticsEventType.INTERACTION_DETECTOR_ACTION_FINISHED
            else -> null
        }

        // Only events whose type resolved get a record; every other event returns an empty list.
        if (mappedEventType != null) {
            val currentTimeMillis = System.currentTimeMillis()
            val sdkNameVersion = "AwSdk $sdkVersion"
            val lifecycleEvent = LifecycleEvent(
                clientTimestamp = currentTimeMillis,
                adPlayerName = sdkNameVersion,
                event = mappedEventType,
            )
            lifecycleEvent.adSystem = event.params["adSystem"] as? String
            lifecycleEvent.adType = event.params["adType"] as? String
            lifecycleEvent.height = event.params["height"] as? Int
            lifecycleEvent.width = event.params["width"] as? Int
            // True only for the exact value "bg"; a missing or different appState gives false.
            lifecycleEvent.background = event.params["appState"] == "bg"
            lifecycleEvent.creativeId = event.params["creativeId"] as? String
            lifecycleEvent.adId = event.params["adId"] as? String
            lifecycleEvent.adCount = event.params["adCount"] as? Int
            lifecycleEvent.adSequence = event.params["adSequence"] as? Int
            // The offset arrives as a Double and is truncated, so 5.9 becomes 5; any other numeric
            // type leaves it null.
            lifecycleEvent.skipOffset = (event.params["skipOffset"] as? Double)?.toInt()
            lifecycleEvent.transactionId = event.params["transactionId"] as? String
            val floatVolume = event.params["volume"] as? Float
            // The host volume is scaled by the music stream's relative level. With stream 5 of max
            // 15 and volume 0.9, the result is 0.9 × 0.333 ≈ 0.3. A max of 0 gives NaN or
            // infinity, which is reported as -2. A missing or non-Float volume is reported as -1.
            lifecycleEvent.volume = if (floatVolume != null) {
                val deviceVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val volume = deviceVolume.toFloat() / maxVolume
                if (volume.isNaN() || volume.isInfinite()) -2f else floatVolume * volume
            } else {
                -1f
            }
            lifecycleEvent.packageName = packageName
            lifecycleEvent.networkType = deviceNetworkObserver.networkType
            
            // Extract custom params
            val customParams = event.customParams
            lifecycleEvent.breakMaxAds = customParams?.get("breakMaxAds") as? Int
            // Custom params take priority; when they have no String correlationId, the params'
            // adsLifecycleId is used instead.
            lifecycleEvent.correlationId = customParams?.get("correlationId") as? String
                ?: event.params["adsLifecycleId"] as? String
            lifecycleEvent.triggerAction = customParams?.get("triggerAction") as? String
            lifecycleEvent.podMaxDuration = customParams?.get("podMaxDuration") as? Long
            
            // Set adType from customParams if not already set
            if (lifecycleEvent.adType == null) {
                // Params take precedence for adType; customParams only fill it when params had no
                // String value.
                lifecycleEvent.adType = customParams?.get("adType") as? String
            }

            // Map secondary event
            lifecycleEvent.secondaryEvent = if (event.level == AnalyticsCollector.Level.ERROR) {
                val errorSources = buildString {
                    appendParam("errorCode", event.params)
                    appendParam("error", event.params)
                    appendParam("errorMessage", event.params)
                    appendParam("vastError", event.params)
                }
                errorSources
            } else {
                customParams?.get("secondaryEvent") as? String
            }

            // Map meta
            val meta = customParams?.get("meta")
            if (meta is Map<*, *>) {
                // Keys and values are stringified, so a null value becomes "null". Non-map meta is
                // ignored and leaves meta unset.
                lifecycleEvent.meta = meta.entries.associate { entry ->
                    entry.key.toString() to entry.value.toString()
                }
            }

            val lifecycleEvents = listOf(lifecycleEvent).toMutableList()
            // The first ad's START also emits a break-start record copied from it, with the same
            // timestamp. It is appended after the START record, so the list order is START then
            // AD_BREAK_START.
            if (lifecycleEvent.adSequence == 1 && lifecycleEvent.event == AnalyticsEventType.START) {
                // We add an artificial Adpod started event
                val preLifecycle = AnalyticsEventType.AD_BREAK_START
                val streamStartEvent = LifecycleEvent(
                    clientTimestamp = lifecycleEvent.clientTimestamp,
                    adSystem = lifecycleEvent.adSystem,
                    background = lifecycleEvent.background,
                    creativeId = lifecycleEvent.creativeId,
                    adId = lifecycleEvent.adId,
                    breakMaxAds = lifecycleEvent.breakMaxAds,
                    networkType = lifecycleEvent.networkType,
                    adType = lifecycleEvent.adType,
                    triggerAction = lifecycleEvent.triggerAction,
                    event = preLifecycle,
                    secondaryEvent = lifecycleEvent.secondaryEvent,
                    correlationId = lifecycleEvent.correlationId,
                    transactionId = lifecycleEvent.transactionId,
                    meta = lifecycleEvent.meta,
                    packageName = lifecycleEvent.packageName,
                    adPlayerName = lifecycleEvent.adPlayerName,
                    width = lifecycleEvent.width,
                    height = lifecycleEvent.height,
                    skipOffset = lifecycleEvent.skipOffset,
                    podMaxDuration = lifecycleEvent.podMaxDuration,
                    adSequence = lifecycleEvent.adSequence,
                    adCount = lifecycleEvent.adCount,
                    volume = lifecycleEvent.volume,
                    additionalInfo = lifecycleEvent.additionalInfo,
                )
                lifecycleEvents.add(streamStartEvent)
            }
            return lifecycleEvents
        } else {
            return emptyList()
        }
    }

    /**
     * Skips keys that are absent or null, and puts a separator before every entry except the first
     * one written.
     */
    fun StringBuilder.appendParam(key: String, params: Map<String, Any?>) {
        val value = params[key] ?: return
        if (isNotEmpty()) {
            append(", ")
        }
        append("$key=$value")
    }

    /**
     * Any exception is logged and answered with defaults, such as a non-String value under the key
     * or a protobuf parse failure. A Base64 decoding failure also falls back to defaults, but
     * without logging.
     */
    fun buildClientFields(event: AnalyticsEvent, lifecycleEvent: LifecycleEvent): ClientFieldsEvent {
        return try {
            val clientFieldsEncodedInHex = event.customParams?.let { customParams ->
                customParams["encodedClientFieldsByteArray"] as String
            }
            val clientFieldsBytesArray = clientFieldsEncodedInHex?.let {
                try {
                    // Decoded as Base64 with no line wrapping; a malformed string becomes null
                    // here and falls through to the default builder.
                    Base64.decode(it, Base64.NO_WRAP)
                } catch (ex: IllegalArgumentException) {
                    null
                }
            }
            val clientFields = clientFieldsBytesArray?.let {
                // Host-supplied fields are kept, and only the four lifecycle fields are
                // overwritten on top of them.
                ClientFieldsEvent.parseFrom(clientFieldsBytesArray).toBuilder().applyLifecycleFields(lifecycleEvent).build()
            }
            clientFields ?: ClientFieldsEvent.newBuilder().applyLifecycleFields(lifecycleEvent).build()
        } catch (ex: Exception) {
            DefaultLogger.e("MercuryEventMapper", "invalid or no client fields byte array sent from host app, using defaults", ex)
            ClientFieldsEvent.newBuilder().applyLifecycleFields(lifecycleEvent).build()
        }
    }

    /**
     * The timezone is the JVM default's ID at the moment of building. A null volume is sent as 0.
     */
    fun ClientFieldsEvent.Builder.applyLifecycleFields(lifecycleEvent: LifecycleEvent): ClientFieldsEvent.Builder {
        return this
            .setVolume(lifecycleEvent.volume ?: 0f)
            .setClientTimestamp(lifecycleEvent.clientTimestamp)
            .setClientTimezone(TimeZone.getDefault().id)
            .setBackground(lifecycleEvent.background)
    }
}
