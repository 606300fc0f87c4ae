package com.welredor.android.classificationmodels

import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.queryStateNames
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each map of query states into the names of the segments the user is in.
 */
class ClmProviderClmResponseLambdaInlinedMapClosure3x1(private val upstream: Flow<*>) : Flow<List<String>> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect { states -> collector.emit(queryStateNames(states as Map<String, QueryState>)) }
    }
}
