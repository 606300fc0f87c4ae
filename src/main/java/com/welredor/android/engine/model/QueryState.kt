package com.welredor.android.engine.model

/** The state of one query as the state-sync engines report it. */
sealed class QueryState {
    /**
     * A query's checksum, its results (the first one tells whether the user is in the segment),
     * its synced state and the activations it gives per ad server.
     */
    data class StateSyncQueryState(
        val checksum: String,
        val result: Map<String, Any?>,
        val state: Any?,
        val activations: Map<String, Collection<String>>,
    ) : QueryState()
}

/** The names of the queries the user is in: those whose first result is true. */
fun queryStateNames(states: Map<String, QueryState>): List<String> =
    states.filterValues { it is QueryState.StateSyncQueryState && it.result.values.firstOrNull() == true }.keys.toList()

/** The segments the user is in: the queries whose first result is true. */
fun Map<String, QueryState.StateSyncQueryState>.cohorts(): List<String> = queryStateNames(this)
