package ui

import properties.PropertyObject

/** A tracked event as the query engine sees it: its name, time and properties. */
interface Event<P> : PropertyObject<P> {
    val name: String
    val timeMillis: Long
    val sessionId: String?
}
