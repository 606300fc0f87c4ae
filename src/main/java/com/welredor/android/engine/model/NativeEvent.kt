package com.welredor.android.engine.model

import ui.Event

/** A tracked event as the native query engine reads it: time in epoch milliseconds. */
data class NativeEvent(
    override val name: String,
    val properties: Map<String, Any?>,
    override val timeMillis: Long,
    override val sessionId: String?,
    val viewId: String?,
) : Event<Any?> {
    /** Follows path through nested maps (and lists by index); "time" alone is the event's time unless a property has that name. */
    override fun property(path: List<String>): Any? {
        if (path == listOf("time") && "time" !in properties) return timeMillis
        return path.fold<String, Any?>(properties) { value, key ->
            when (value) {
                is Map<*, *> -> value[key]
                is List<*> -> key.toIntOrNull()?.let(value::getOrNull)
                else -> null
            }
        }
    }
}
