package mercury.events

import com.obleno.obfuscated.lifecycle.AnalyticsEventType

/** One ad lifecycle event as Mercury receives it, mapped from an SDK analytics event. */
class LifecycleEvent(
    var clientTimestamp: Long,
    var adPlayerName: String,
    var event: AnalyticsEventType,
    var adSystem: String? = null,
    var background: Boolean = false,
    var creativeId: String? = null,
    var adId: String? = null,
    var breakMaxAds: Int? = null,
    var networkType: String? = null,
    var adType: String? = null,
    var triggerAction: String? = null,
    var secondaryEvent: String? = null,
    var correlationId: String? = null,
    var transactionId: String? = null,
    var meta: Map<String, String>? = null,
    var packageName: String? = null,
    var width: Int? = null,
    var height: Int? = null,
    var skipOffset: Int? = null,
    var podMaxDuration: Long? = null,
    var adSequence: Int? = null,
    var adCount: Int? = null,
    var volume: Float? = null,
    var additionalInfo: String? = null,
)
