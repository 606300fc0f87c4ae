package query

import com.welredor.queryengine.queries.QueryEffect
import com.welredor.queryengine.state.CRDTState

/** A user's running query state: query states, cohort CRDT states and the user's environment. */
data class QueryEngineState2(
    val userState: UserState,
    val cohorts: Map<String, CRDTState>,
    val effect: QueryEffect,
    val sessionId: String? = null,
    val segments: Map<String, Map<String, Boolean>> = emptyMap(),
    val lookalikeData: Map<String, Map<String, Map<String, Double>>> = emptyMap(),
) {
    fun queryStates(): UserState = userState

    companion object {
        fun create(userState: UserState, cohorts: Map<String, CRDTState>, effect: QueryEffect) =
            QueryEngineState2(userState, cohorts, effect)
    }
}
