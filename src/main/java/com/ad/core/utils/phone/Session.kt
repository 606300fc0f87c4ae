/*
 * Keeps one process-wide session id that stays the same while calls to sessionId arrive less than
 * 30 minutes apart, and replaces it otherwise.
 */
package com.ad.core.utils.phone

import kotlin.math.absoluteValue
import kotlin.random.Random

internal object Session {
    var lastSessionTime: Long? = null
    private var currentSessionId: String? = null

    fun clearSessionId() {
        lastSessionTime = null
        currentSessionId = null
    }

    fun sessionId(): String {
        val nowMillis = System.currentTimeMillis()
        // The candidate is the current millis, a dot, and a value in 0..999998 taken from the
        // random remainder's absolute value.
        var randomSessionId = nowMillis.toString() + "." + Random.nextLong().rem(999999).absoluteValue.toString()

        // With no previous call, the gap equals nowMillis, far beyond 30 minutes, so a new id is
        // taken. A negative gap, from a clock moved back, also forces a new id.
        val timeSinceStart = if (lastSessionTime != null) { nowMillis - lastSessionTime!! } else nowMillis

        currentSessionId?.let {
            // Session lasts for 30 minutes
            if (timeSinceStart > 1000 * 60 * 30 || timeSinceStart < 0) {
                currentSessionId = randomSessionId
            } else {
                randomSessionId = it
            }
        }

        if (currentSessionId == null) {
            currentSessionId = randomSessionId
        }

        // Updated on every call, so the 30-minute window counts from the latest call.
        lastSessionTime = nowMillis
        return randomSessionId
    }
}
