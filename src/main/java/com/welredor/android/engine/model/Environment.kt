package com.welredor.android.engine.model

/**
 * What the state-sync engine knows of the user besides events: the session, third-party and
 * first-party ("1p") segments, and the lookalike models' weights. A null field is left unchanged.
 */
data class Environment(
    val sessionId: String? = null,
    val thirdParty: Map<String, Map<String, Boolean>>? = null,
    val lookalike: Map<String, Map<String, Map<String, Double>>>? = null,
)
