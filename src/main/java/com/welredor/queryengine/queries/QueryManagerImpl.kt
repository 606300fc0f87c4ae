package com.welredor.queryengine.queries

import com.welredor.android.engine.model.NativeEvent
import com.welredor.android.rhinoengine.NativeStateSyncEngine
import com.welredor.queryengine.PJson
import com.welredor.queryengine.interpreter.Interpreter
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.MungerImpl
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import query.QueryEngineState
import query.QueryEngineState2
import query.QueryOperations
import query.UserChange
import query.UserState
import wi.Query
import wi.SegmentStore

/**
 * Runs the server's segment queries: the interpreter turns each command tree into a query, and the
 * query worker runs the queries an event or a change concerns over the user's state.
 */
@Suppress("UNCHECKED_CAST")
class QueryManagerImpl(private val engineState: QueryEngineState, source: NativeStateSyncEngine.SegmentNumberSource) : QueryOperations<Any> {
    private val interpreter = Interpreter<Any>(source)
    private val lookups = Interpreter.Lookups(
        engineState.literals, engineState.events, engineState.properties, engineState.ahoCorasick,
        Interpreter.SubexpressionsLookup(engineState.subexpressions, mutableMapOf()),
    )
    private val worker = QueryWorker<Any?>(
        engineState.queries.mapValues { (_, tree) -> Query(interpreter.evaluate(lookups, tree) as query.Query<Any?, Any?>) },
        engineState.checksums,
        engineState.dependencies,
        source,
    )

    fun queryIds(): Set<String> = engineState.queries.keys

    override fun process(state: QueryEngineState2, events: List<NativeEvent>): QueryOperations.Result =
        run(state, events, QueryWorker.QueryProcessStrategy.Event)

    override fun updateEnvironment(state: QueryEngineState2, change: UserChange): QueryOperations.Result =
        run(
            state.copy(
                sessionId = change.sessionId ?: state.sessionId,
                segments = change.segments ?: state.segments,
                lookalikeData = change.lookalikeData ?: state.lookalikeData,
            ),
            listOf(NativeEvent(UPDATE_ENVIRONMENT, emptyMap(), System.currentTimeMillis(), change.sessionId ?: state.sessionId, null)),
            QueryWorker.QueryProcessStrategy.UpdateEnvironment,
        )

    /**
     * Takes the cohort CRDT states in externalState (query id to CRDT state) and re-evaluates the
     * queries they belong to; gives the result and the cohort states as JSON.
     */
    fun updateExternalState(state: QueryEngineState2, externalState: String): Pair<QueryOperations.Result, String> {
        val cohorts = PJson.json.decodeFromString<Map<String, CRDTState>>(externalState)
        val result = run(
            state.copy(cohorts = cohorts),
            listOf(NativeEvent(UPDATE_EXTERNAL_STATE, emptyMap(), System.currentTimeMillis(), state.sessionId, null)),
            QueryWorker.QueryProcessStrategy.UpdateExternalState,
        )
        return result to PJson.json.encodeToString(cohorts)
    }

    /** The query states of current that differ from lastSent, each with only the CRDT change since then. */
    fun calculateDelta(current: UserState, lastSent: UserState): String =
        UserState(current.states.filter { (id, s) -> lastSent.states[id] != s }.mapValues { (id, s) ->
            val sent = lastSent.states[id]
            if (sent == null || sent.checksum != s.checksum) s else s.copy(state = MungerImpl.delta(sent.state, s.state))
        }).toJson()

    private fun run(state: QueryEngineState2, events: List<NativeEvent>, strategy: QueryWorker.QueryProcessStrategy): QueryOperations.Result {
        val store = Store(state.segments, state.lookalikeData)
        val result = worker.processAll(state.userState.states, state.cohorts, store, events, strategy)
        val source = state.effect.source()
        return QueryOperations.Result(
            state.copy(userState = UserState(state.userState.states + result.queries), segments = store.segments),
            result.errors.map { if (source.isEmpty()) it else "$source: $it" },
        )
    }

    private class Store(var segments: Map<String, Map<String, Boolean>>, private val lookalike: Map<String, Map<String, Map<String, Double>>>) : SegmentStore {
        override fun currentSegments() = segments
        override fun storeSegments(segments: Map<String, Map<String, Boolean>>) {
            this.segments = segments
        }
        var arrays: Map<String, List<String>> = emptyMap()
        override fun storeSegmentArrays(segments: Map<String, List<String>>) {
            arrays = segments
        }
        override fun lookalikeModels() = lookalike
    }

    companion object {
        const val UPDATE_ENVIRONMENT = "!UpdateEnvironment"
        const val UPDATE_EXTERNAL_STATE = "!UpdateExternalState"
    }
}
