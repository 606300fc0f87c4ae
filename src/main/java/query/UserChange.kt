package query

/** A change of the user's environment; a null field leaves that part as it is. */
data class UserChange(
    val sessionId: String? = null,
    val segments: Map<String, Map<String, Boolean>>? = null,
    val lookalikeData: Map<String, Map<String, Map<String, Double>>>? = null,
)
