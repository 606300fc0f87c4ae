package schedule

import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.module.AdDataForModules

/**
 * Schedules the position events of the ad being played: Loaded, the quartiles, Complete and the
 * ad's own progress offsets. Each position is handed out [maxFires] times at most, once its
 * fraction of the ad's duration is reached.
 */
class HostChoice(private val maxFires: Int, private val initialFires: Int) {

    private val thresholds = LinkedHashMap<AdEvent.Type.Position, Double>()
    private val fired = HashMap<AdEvent.Type.Position, Int>()

    fun reset() {
        thresholds.clear()
        fired.clear()
    }

    /**
     * Sets the positions of [ad], whose duration is [duration] seconds.
     */
    fun prepare(ad: AdDataForModules, duration: Double) {
        reset()
        thresholds[AdEvent.Type.Position.Loaded] = 0.0
        thresholds[AdEvent.Type.Position.FirstQuartile] = 0.25
        thresholds[AdEvent.Type.Position.Midpoint] = 0.5
        thresholds[AdEvent.Type.Position.ThirdQuartile] = 0.75
        thresholds[AdEvent.Type.Position.Complete] = 1.0
        ad.trackingEvents(Tracking.EventType.PROGRESS, Tracking.MetricType.LINEAR_AD_METRIC).forEach { tracking ->
            val fraction = when (val offset = tracking.offsetType()) {
                is Tracking.OffsetType.Time -> if (duration > 0) offset.value / duration else null
                is Tracking.OffsetType.Percent -> offset.value / 100
                null -> null
            }
            fraction?.let { thresholds[AdEvent.Type.Position.Progress(it)] = it }
        }
    }

    /**
     * [position] if it is scheduled and not handed out yet, else null.
     */
    fun positionsFor(position: AdEvent.Type.Position): List<AdEvent.Type.Position>? {
        if (!thresholds.containsKey(position) || !take(position)) return null
        return listOf(position)
    }

    /**
     * The positions, other than Loaded, reached at [fraction] (0..1) and not handed out yet.
     */
    fun positionsAt(fraction: Double): List<AdEvent.Type.Position>? {
        val reached = thresholds.filter { (position, threshold) ->
            position != AdEvent.Type.Position.Loaded && threshold <= fraction
        }.keys.filter { take(it) }
        return reached.takeIf { it.isNotEmpty() }
    }

    private fun take(position: AdEvent.Type.Position): Boolean {
        val count = fired[position] ?: initialFires
        if (count >= maxFires) return false
        fired[position] = count + 1
        return true
    }
}
