/*
 * Runs a set of queries against events and returns each query's next state plus error messages.
 * processEvent chooses the affected query ids by strategy, records a segment entry or exit in the
 * segment store, then calls interpret on each id. Each id starts from its stored state, or from a
 * fresh one built from its checksum. processAll feeds events through processEvent in order, and
 * each event sees the states produced before it. A query that throws keeps its prior state and
 * adds an error instead of stopping the others.
 */
package com.welredor.queryengine.queries

import com.welredor.android.rhinoengine.NativeStateSyncEngine
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.MungerImpl
import ui.Event
import ui.NumberReader
import wi.BootstrapBuffer
import wi.EventBuffer
import wi.Query
import wi.QueryOutput
import wi.QueryState
import wi.SegmentStore

/**
 * dependencies maps an event name, or a key starting with "!", to the ids it affects; checksums
 * seeds ids that have no stored state yet.
 */
class QueryWorker<P>(
    val queries: Map<String, Query<P>>,
    val checksums: Map<String, String>,
    val dependencies: Map<String, List<String>>,
    segmentNumberSource: NativeStateSyncEngine.SegmentNumberSource
) {

    // The segment number source also reads numeric values out of event properties
    @Suppress("UNCHECKED_CAST")
    val numberReader: NumberReader<P> = segmentNumberSource as NumberReader<P>
    val bootstrapBuffer = BootstrapBuffer()
    val eventBuffer = EventBuffer()

    data class QueryResult(val queries: Map<String, QueryState>, val errors: List<String>) {
        override fun toString(): String = "Result(queries=$queries, errors=$errors)"

        companion object
    }

    fun processEvent(
        canonicalState: Map<String, QueryState>,
        cohortData: Map<String, CRDTState>,
        segmentProvider: SegmentStore,
        event: Event<P>,
        strategy: QueryProcessStrategy
    ): QueryResult {

        val errors = mutableListOf<String>()
        val outputStates = mutableMapOf<String, QueryState>()

        // Event takes every dependent id, Bootstrap only those already stored, and
        // UpdateExternalState the cohort ids that have a checksum. UpdateEnvironment joins three
        // fixed lists, so an id in two of them runs twice from the same stored state and the last
        // result wins.
        val affectedQueryIds = when (strategy) {
            QueryProcessStrategy.Event -> dependencies[event.name].orEmpty()
            QueryProcessStrategy.Bootstrap -> dependencies[event.name].orEmpty().filter(canonicalState::containsKey)
            QueryProcessStrategy.UpdateExternalState -> cohortData.keys.filter(checksums::containsKey).toList()
            QueryProcessStrategy.UpdateEnvironment -> buildList {
                addAll(dependencies["!UpdateLookalikeModels"].orEmpty())
                addAll(dependencies["!UpdateSecondPartyData"].orEmpty())
                addAll(dependencies["!UpdateThirdPartyData"].orEmpty())
            }
        }

        // Segment entry/exit events record the segment in the first-party segment map
        val segmentNumber: Int? =
            if (event.name == "SegmentEntry" || event.name == "SegmentExit") {
                // A missing segment_number or a null read leaves segmentNumber null, so the
                // segment store is not touched.
                event.property(listOf("segment_number"))?.let(numberReader::read)?.toInt()
            } else {
                null
            }

        if (segmentNumber != null) {
            val segments = segmentProvider.currentSegments()
            // Only the "1p" group changes: a SegmentEntry with segment_number 7 sets "7" to true,
            // a SegmentExit sets it to false, and all other groups and keys are copied as they
            // are.
            val updatedSegments = buildMap<String, Map<String, Boolean>> {
                putAll(segments)
                put("1p", buildMap<String, Boolean> {
                    putAll(segments["1p"].orEmpty())
                    put(segmentNumber.toString(), event.name == "SegmentEntry")
                })
            }
            segmentProvider.storeSegments(updatedSegments)
            // The array form lists only keys set to true, so an exit drops 7 from it while the map
            // keeps 7 as false.
            segmentProvider.storeSegmentArrays(segmentMapToArray(updatedSegments))
        }

        // The checksum throw runs outside runCatching, so an id with neither a stored state nor a
        // checksum aborts the whole call.
        affectedQueryIds.forEach { id ->
            // Queries without a stored state start from an empty one
            val queryState = canonicalState[id]
                ?: QueryState(
                    checksums[id] ?: throw IllegalStateException("No checksum found for id: $id"),
                    CRDTState.empty,
                    QueryOutput(false),
                    emptyMap()
                )
            // Any exception from interpret, including an unknown query id, becomes an error
            // message, and the prior state is kept.
            val nextState = runCatching {
                interpret(event, segmentProvider, cohortData, id, queryState)
            }.getOrElse { e ->
                errors.add("Failed to interpret query $id, Got $e")
                queryState
            }
            outputStates[id] = nextState
        }

        return QueryResult(canonicalState + outputStates, errors)
    }


    fun processAll(
        canonicalState: Map<String, QueryState>,
        cohortData: Map<String, CRDTState>,
        segmentProvider: SegmentStore,
        events: List<Event<P>>,
        strategy: QueryProcessStrategy
    ): QueryResult {
        val errors = mutableListOf<String>()
        val outputStates = mutableMapOf<String, QueryState>()
        // Overlaying outputStates on canonicalState lets each event build on earlier results;
        // segment changes also accumulate in the shared store.
        events.forEach { event ->
            processEvent(
                canonicalState + outputStates,
                cohortData,
                segmentProvider,
                event,
                strategy
            ).also { res ->
                outputStates.putAll(res.queries)
                errors.addAll(res.errors)
            }
        }

        // Each processEvent result already includes canonicalState, so this covers it, but an
        // empty events list returns no queries.
        return QueryResult(outputStates, errors)
    }

    // Interpret a single query (keys are IDs)
    fun interpret(
        event: Event<P>,
        segmentProvider: SegmentStore,
        cohortData: Map<String, CRDTState>,
        id: String,
        sourceQueryState: QueryState
    ): QueryState {
        // Cohort data enters only the state passed to evaluate. The returned state holds source
        // plus event, so cohort data is applied afresh on each call rather than stored.
        val query = queries[id] ?: throw IllegalStateException("No query found with id: $id")

        // What result does this event provide?
        val eventState = query.process(event, segmentProvider) ?: CRDTState.empty

        // Integrate that state with the source state
        val intermediateState = MungerImpl.append(sourceQueryState.state, eventState)

        // Next apply cohort data to intermediate state
        val finalState = cohortData[id]
            ?.let { MungerImpl.append(intermediateState, it) }
            ?: intermediateState

        // Run the query resolution
        val output = query.evaluate(finalState, segmentProvider)

        // Return the output and the source + event states
        return QueryState(sourceQueryState.checksum, intermediateState, output, sourceQueryState.tags)
    }

    enum class QueryProcessStrategy {
        Event,
        Bootstrap,
        UpdateExternalState,
        UpdateEnvironment,
    }


    companion object {
        /**
         * Turns each group's flag map into the keys flagged true, in iteration order; {"1p": {"3":
         * true, "5": false}} becomes {"1p": ["3"]}.
         */
        fun segmentMapToArray(map: Map<String, Map<String, Boolean>>): Map<String, List<String>> {
            return map.mapValues { mapEntry ->
                mapEntry.value.asSequence().filter { it.value }.map { it.key }.toList()
            }
        }
    }
}
