package com.welredor.queryengine.queries

import com.welredor.android.rhinoengine.NativeStateSyncEngine
import com.welredor.queryengine.state.CRDTGroup
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.DefaultValues
import com.welredor.queryengine.state.MungerImpl
import com.welredor.queryengine.state.PrimitiveOperation
import model.StateContent
import properties.PropertyObject
import query.Query
import ui.Event
import ui.NumberReader
import values.CRDTStateValue
import wi.SegmentStore
import xi.NumericValue
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Builds the event queries of the interpreter and the CRDT states they keep: numbers under
 * operations (counts and sums add up), groups of states keyed by a name, and windows of states keyed
 * by time.
 */
@Suppress("UNCHECKED_CAST")
class Queries<P>(source: NativeStateSyncEngine.SegmentNumberSource) {
    val numberReader: NumberReader<P> = source as NumberReader<P>

    /** The state of a query kept per session: the latest session's id and the query's state in it. */
    data class WrappedState<P>(val session: String?, val state: Any?)

    /** The states of an inner query in time windows, the earliest window starting at start. */
    data class Window<P>(val start: Long, val items: List<Any?>)

    /** Counts the events named eventName that pass filter; fn maps the count to the answer. */
    fun countUntil(eventName: String, filter: (PropertyObject<P>?) -> Boolean, fn: (Long) -> Any): Query<Long, P> =
        object : Query<Long, P> {
            override fun initialState() = DefaultValues.Success(0L)
            override fun step(): (Event<P>, SegmentStore) -> CRDTState? = { event, _ ->
                if (event.name == eventName && filter(event)) numbers(PrimitiveOperation.Add(), 1.0) else null
            }
            override fun read(state: CRDTState, segments: SegmentStore) =
                DefaultValues.Success((readNumbers(state).getOrNull(0) ?: 0.0).toLong())
            override fun output(state: Long, segments: SegmentStore): Any = fn(state)
        }

    /**
     * The mean of the numbers at valuePath over the events named eventName that pass filter (sum
     * and count add up separately); predicate answers for the mean. No such event: no state.
     */
    fun averageBetween(eventName: String, filter: (PropertyObject<P>?) -> Boolean, valuePath: List<String>, predicate: (Any?) -> Boolean): Query<Number, P> =
        object : Query<Number, P> {
            override fun initialState(): DefaultValues<Number> = DefaultValues.Empty
            override fun step(): (Event<P>, SegmentStore) -> CRDTState? = { event, _ ->
                val value = if (event.name == eventName && filter(event)) event.property(valuePath)?.let(numberReader::read) else null
                value?.let { numbers(PrimitiveOperation.Add(), it.toDouble(), 1.0) }
            }
            override fun read(state: CRDTState, segments: SegmentStore): DefaultValues<Number> {
                val (sum, count) = readNumbers(state).let { (it.getOrNull(0) ?: 0.0) to (it.getOrNull(1) ?: 0.0) }
                return if (count > 0.0) DefaultValues.Success(sum / count) else DefaultValues.Empty
            }
            override fun output(state: Number, segments: SegmentStore): Any = predicate(state.toDouble())
        }

    /** Keeps the answers of query for the last n events named eventName; true when none of them is true. */
    fun negate(query: Query<Any, Any>, eventName: String, n: Number): Query<List<Any>, P> =
        latestAnswers(query, eventName, n) { answers -> answers.none { it == true } }

    /** Keeps the answers of query for the last n events named eventName; true when at least m of them are true. */
    fun or(query: Query<Any, Any>, eventName: String, n: Number, m: Number): Query<List<Any>, P> =
        latestAnswers(query, eventName, n) { answers -> answers.count { it == true } >= m.toInt() }

    private fun latestAnswers(query: Query<Any, Any>, eventName: String, n: Number, answer: (List<Any?>) -> Boolean): Query<List<Any>, P> =
        object : Query<List<Any>, P> {
            override fun initialState() = DefaultValues.Success(emptyList<Any>())
            override fun step(): (Event<P>, SegmentStore) -> CRDTState? = { event, segments ->
                if (event.name != eventName) null else {
                    // The inner query answers for this one event alone.
                    val own = query.step()(event as Event<Any>, segments) ?: CRDTState.empty
                    val result = query.read(own, segments).value()?.let { query.output(it, segments) }
                    window(mapOf(event.timeMillis to numbers(PrimitiveOperation.Max(), if (result == true) 1.0 else 0.0)))
                }
            }
            override fun read(state: CRDTState, segments: SegmentStore): DefaultValues<List<Any>> =
                DefaultValues.Success(readWindow(state).entries.sortedByDescending { it.key }.take(n.toInt())
                    .map { readNumbers(it.value).getOrNull(0) == 1.0 })
            override fun output(state: List<Any>, segments: SegmentStore): Any = answer(state)
        }

    /** Runs query over the events of the latest session only (events without a session are kept under none). */
    fun wrapQuery(query: Query<Any, Any>): Query<WrappedState<P>, P> = sessionQuery(query, strict = false)

    /** Like wrapQuery, but events without a session are dropped. */
    fun wrapQueryStrict(query: Query<Any, Any>): Query<WrappedState<P>, P> = sessionQuery(query, strict = true)

    private fun sessionQuery(query: Query<Any, Any>, strict: Boolean): Query<WrappedState<P>, P> =
        object : Query<WrappedState<P>, P> {
            override fun initialState() = DefaultValues.Success(WrappedState<P>(null, query.initialState().value()))
            override fun step(): (Event<P>, SegmentStore) -> CRDTState? = { event, segments ->
                val session = event.sessionId
                if (session == null && strict) null else {
                    val inner = query.step()(event as Event<Any>, segments) ?: CRDTState.empty
                    group(mapOf((session ?: "") to group(mapOf("t" to numbers(PrimitiveOperation.Max(), event.timeMillis.toDouble()), "q" to inner))))
                }
            }
            override fun read(state: CRDTState, segments: SegmentStore): DefaultValues<WrappedState<P>> {
                val latest = readGroup(state).maxByOrNull { readNumbers(readGroup(it.value)["t"] ?: CRDTState.empty).getOrNull(0) ?: 0.0 }
                    ?: return initialState()
                val inner = query.read(readGroup(latest.value)["q"] ?: CRDTState.empty, segments)
                return DefaultValues.Success(WrappedState(latest.key.ifEmpty { null }, inner.value()))
            }
            override fun output(state: WrappedState<P>, segments: SegmentStore): Any? = state.state?.let { query.output(it, segments) }
        }

    /** True once the current time is past the ISO-8601 instant date. */
    fun pastSince(date: String): Query<Unit, P> = now { now -> now >= Instant.parse(date).toEpochMilli() }

    /**
     * True while the current day in zone is between the days start and end (ISO dates, yyyy-MM-dd);
     * the end day counts only when inclusive.
     */
    fun pastBetweenDays(start: String, end: String, inclusive: Boolean, zone: String): Query<Unit, P> = now { now ->
        val today = Instant.ofEpochMilli(now).atZone(ZoneId.of(zone)).toLocalDate()
        !today.isBefore(LocalDate.parse(start)) && (today.isBefore(LocalDate.parse(end)) || (inclusive && today == LocalDate.parse(end)))
    }

    private fun now(answer: (Long) -> Boolean): Query<Unit, P> = unitQuery { _ -> answer(System.currentTimeMillis()) }

    /** A query that reads no events and answers from the segment store (or the clock) alone. */
    fun unitQuery(answer: (SegmentStore) -> Any?): Query<Unit, P> = object : Query<Unit, P> {
        override fun initialState() = DefaultValues.Success(Unit)
        override fun step(): (Event<P>, SegmentStore) -> CRDTState? = { _, _ -> null }
        override fun read(state: CRDTState, segments: SegmentStore) = DefaultValues.Success(Unit)
        override fun output(state: Unit, segments: SegmentStore): Any? = answer(segments)
    }

    /** A CRDT state of numbers combined under op (Add: sums, Max: latest value...). */
    fun numbers(op: PrimitiveOperation, vararg values: Double): CRDTState =
        CRDTState(DefaultValues.Success(CRDTStateValue(values.map { op }, StateContent.Ops(values.map { DefaultValues.Success(NumericValue(it)) }))))

    fun readNumbers(state: CRDTState): List<Double?> =
        (state.value.value()?.content as? StateContent.Ops)?.value?.map { it.value()?.number } ?: emptyList()

    /** A CRDT state of named states, merged name by name. */
    fun group(states: Map<String, CRDTState>): CRDTState =
        CRDTState(DefaultValues.Success(CRDTStateValue(null, StateContent.Groups(CRDTGroup.Unbounded(states)))))

    fun readGroup(state: CRDTState): Map<String, CRDTState> =
        ((state.value.value()?.content as? StateContent.Groups)?.value as? CRDTGroup.Unbounded<String>)?.states ?: emptyMap()

    /** A CRDT state of states keyed by time, merged key by key. */
    fun window(states: Map<Long, CRDTState>): CRDTState =
        CRDTState(DefaultValues.Success(CRDTStateValue(null, StateContent.NumericGroups(CRDTGroup.Unbounded(states.mapKeys { NumericValue(it.key.toDouble()) })))))

    fun readWindow(state: CRDTState): Map<Long, CRDTState> =
        ((state.value.value()?.content as? StateContent.NumericGroups)?.value as? CRDTGroup.Unbounded<NumericValue>)?.states
            ?.mapKeys { it.key.number.toLong() } ?: emptyMap()

    /** Merges the CRDT states of two events or devices. */
    fun merge(a: CRDTState, b: CRDTState): CRDTState = MungerImpl.append(a, b)
}
