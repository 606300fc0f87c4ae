package tracking

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.module.AdDataForModules

/**
 * An ad manager's event as its listeners receive it.
 */
data class AdBreakEvent(
    override val type: AdEvent.Type,
    override val ad: AdDataForModules?,
    val customData: Map<String, Any?>?
) : AdEvent {
    override val extraAdData: Map<String, Any?>?
        get() = customData
}
