package com.obleno.core.privacy

/**
 * The user's GDPR consent as the integrator sets it; rawValue is what the data collectors send.
 */
enum class GDPRConsent(val rawValue: Int) {
    NOT_APPLICABLE(-1),
    DENIED(0),
    GRANTED(1)
}
