package com.obleno.common.analytics

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each logged event to every registered connector.
 */
class AnalyticsCollector {

    /**
     * From most to least severe; an event passes a level when [compare] is not negative.
     */
    enum class Level(val rawValue: Int) {
        NONE(0),
        ERROR(1),
        WARNING(2),
        INFO(3),
        DEBUG(4),
        VERBOSE(5);

        fun compare(other: Level): Int = rawValue - other.rawValue
    }

    val connectors: MutableList<AnalyticsConnector> = CopyOnWriteArrayList()

    fun addConnector(connector: AnalyticsConnector) {
        if (!connectors.contains(connector)) connectors.add(connector)
    }

    fun removeConnector(connector: AnalyticsConnector) {
        connectors.remove(connector)
    }

    fun log(event: AnalyticsEvent) {
        connectors.forEach { it.onLog(event) }
    }

    fun send() {
        connectors.forEach { it.onSend() }
    }
}
