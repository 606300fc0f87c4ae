package com.welredor.android.engine.model

/** A tracked event as the state-sync engines take it; time is ISO 8601. */
data class Event(
    val name: String,
    val properties: Map<String, Any?>,
    val time: String,
    val sessionId: String?,
    val viewId: String?,
)
