package com.welredor.android.event

import java.util.UUID

/**
 * The SDK's session: one id while the user keeps being active; after sessionTimeoutMillis without
 * activity the next one starts a new session.
 */
class SessionIdProviderImpl(
    private val clock: () -> Long,
    private val sessionTimeoutMillis: Long = SESSION_TIMEOUT_MILLIS,
) {
    private var lastActivity = Long.MIN_VALUE

    @get:Synchronized
    var sessionId: String = UUID.randomUUID().toString()
        private set

    /** Marks activity now and gives the session it belongs to. */
    @Synchronized
    fun touch(): String {
        val now = clock()
        if (lastActivity != Long.MIN_VALUE && now - lastActivity > sessionTimeoutMillis) {
            sessionId = UUID.randomUUID().toString()
        }
        lastActivity = now
        return sessionId
    }

    companion object {
        const val SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L
    }
}
