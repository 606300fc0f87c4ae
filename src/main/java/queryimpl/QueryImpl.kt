package queryimpl

import com.welredor.queryengine.queries.Predicate
import com.welredor.queryengine.queries.PropertyObjectPredicate
import com.welredor.queryengine.queries.Queries
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.DefaultValues
import com.welredor.queryengine.state.PrimitiveOperation
import query.Query
import ui.Event
import wi.SegmentStore

// The parts of the combined queries the interpreter builds: a *Pair / *Initial / *Source gives the
// state before any event, a *Condition / *Window / *Bounds is the step (what an event adds to the
// CRDT state), a *Function is the query itself.

typealias Step<P> = (Event<P>, SegmentStore) -> CRDTState?

/** Both queries' steps, each under its own key of a group state ("0" left, "1" right). */
private fun <P> pairStep(queries: Queries<P>, left: Query<Any, Any>, right: Query<Any, Any>): Step<P> = { event, segments ->
    @Suppress("UNCHECKED_CAST") val e = event as Event<Any>
    val states = listOfNotNull(left.step()(e, segments)?.let { "0" to it }, right.step()(e, segments)?.let { "1" to it }).toMap()
    if (states.isEmpty()) null else queries.group(states)
}

private fun <P> readPair(queries: Queries<P>, state: CRDTState, segments: SegmentStore, left: Query<Any, Any>, right: Query<Any, Any>): DefaultValues<Pair<Any, Any>> {
    val group = queries.readGroup(state)
    // A query without state of its own yet reads as its initial state.
    val l = left.read(group["0"] ?: CRDTState.empty, segments).value() ?: left.initialState().value() ?: return DefaultValues.Empty
    val r = right.read(group["1"] ?: CRDTState.empty, segments).value() ?: right.initialState().value() ?: return DefaultValues.Empty
    return DefaultValues.Success(l to r)
}

class ZipPair(private val initial: Pair<Any?, Any?>, private val left: Query<Any, Any>, private val right: Query<Any, Any>) : () -> DefaultValues<Pair<Any, Any>> {
    override fun invoke(): DefaultValues<Pair<Any, Any>> =
        if (initial.first != null && initial.second != null) DefaultValues.Success(initial.first!! to initial.second!!) else DefaultValues.Empty
}

class ZipCondition(val queries: Queries<Any>, left: Query<Any, Any>, right: Query<Any, Any>, val leftQuery: Query<Any, Any>, val rightQuery: Query<Any, Any>) :
    Step<Any> by pairStep(queries, left, right)

/** "and" of two queries: true when both are true. */
class ZipFunction(private val initial: ZipPair, private val condition: ZipCondition, private val left: Query<Any, Any>, private val right: Query<Any, Any>) : Query<Pair<Any, Any>, Any> {
    override fun initialState() = initial()
    override fun step(): Step<Any> = condition
    override fun read(state: CRDTState, segments: SegmentStore) = readPair(condition.queries, state, segments, left, right)
    override fun output(state: Pair<Any, Any>, segments: SegmentStore): Any =
        left.output(state.first, segments) == true && right.output(state.second, segments) == true
}

typealias ConcatPair = ZipPair

class ConcatCondition(val queries: Queries<Any>, left: Query<Any, Any>, right: Query<Any, Any>, val leftQuery: Query<Any, Any>, val rightQuery: Query<Any, Any>) :
    Step<Any> by pairStep(queries, left, right)

/** "or" of two queries: true when either is true. */
class ConcatFunction(private val initial: ConcatPair, private val condition: ConcatCondition, private val left: Query<Any, Any>, private val right: Query<Any, Any>) : Query<Pair<Any, Any>, Any> {
    override fun initialState() = initial()
    override fun step(): Step<Any> = condition
    override fun read(state: CRDTState, segments: SegmentStore) = readPair(condition.queries, state, segments, left, right)
    override fun output(state: Pair<Any, Any>, segments: SegmentStore): Any =
        left.output(state.first, segments) == true || right.output(state.second, segments) == true
}

typealias ZipWithPair = ZipPair

/** The step of two numeric queries; combine joins their numbers (a sum unless given). */
class ZipWithCondition(
    val queries: Queries<Any>, left: Query<Any, Any>, right: Query<Any, Any>, val leftQuery: Query<Any, Any>, val rightQuery: Query<Any, Any>,
    val combine: (Double, Double) -> Double = Double::plus,
) : Step<Any> by pairStep(queries, left, right)

/** Combines the numbers of two queries (their states) and maps the result with function. */
class ZipWithFunction(private val initial: ZipWithPair, private val condition: ZipWithCondition, private val function: (Number) -> Any, private val left: Query<Any, Any>, private val right: Query<Any, Any>) : Query<Pair<Any, Any>, Any> {
    override fun initialState() = initial()
    override fun step(): Step<Any> = condition
    override fun read(state: CRDTState, segments: SegmentStore) = readPair(condition.queries, state, segments, left, right)
    override fun output(state: Pair<Any, Any>, segments: SegmentStore): Any =
        function(condition.combine((state.first as Number).toDouble(), (state.second as Number).toDouble()))
}

class SpanInitial(private val initial: Double) : () -> DefaultValues<Number> {
    override fun invoke(): DefaultValues<Number> = DefaultValues.Success(initial)
}

/** Adds the number at valuePath of each event named eventName that passes filter. */
class SpanWindow(val queries: Queries<Any>, private val eventName: String, private val filter: PropertyObjectPredicate<Any>, private val valuePath: List<String>) : Step<Any> {
    override fun invoke(event: Event<Any>, segments: SegmentStore): CRDTState? {
        val value = if (event.name == eventName && filter(event)) event.property(valuePath)?.let(queries.numberReader::read) else null
        return value?.let { queries.numbers(PrimitiveOperation.Add(), it.toDouble()) }
    }
}

/** The sum of the numbers SpanWindow adds, mapped with function. */
class SpanFunction(private val initial: SpanInitial, private val window: SpanWindow, private val function: (Number) -> Any) : Query<Number, Any> {
    override fun initialState() = initial()
    override fun step(): Step<Any> = window
    override fun read(state: CRDTState, segments: SegmentStore): DefaultValues<Number> =
        DefaultValues.Success(window.queries.readNumbers(state).getOrNull(0) ?: (initial().value() ?: 0.0))
    override fun output(state: Number, segments: SegmentStore): Any = function(state)
}

class EmptyWindow(private val window: Queries.Window<Any>, private val query: Query<Any, Any>) : () -> DefaultValues<Queries.Window<Any>> {
    override fun invoke(): DefaultValues<Queries.Window<Any>> = DefaultValues.Success(window)
}

/**
 * Puts each event's state of query into a time window of length / count milliseconds (keyed by
 * the window's number); the range is the last count windows up to now, length milliseconds in all.
 */
class RangeBounds(
    private val query: Query<Any, Any>, val queries: Queries<Any>, length: Number, count: Double,
    @Suppress("UNUSED_PARAMETER") length2: Number, @Suppress("UNUSED_PARAMETER") count2: Double, @Suppress("UNUSED_PARAMETER") query2: Query<Any, Any>,
) : Step<Any> {
    val windowLength: Long = maxOf(1L, (length.toDouble() / count).toLong())
    val windowCount: Long = count.toLong()

    override fun invoke(event: Event<Any>, segments: SegmentStore): CRDTState? =
        query.step()(event, segments)?.let { queries.window(mapOf(event.timeMillis / windowLength to it)) }
}

/** The windows of RangeBounds inside the range; query answers for their merged state. */
class RangeFunction(private val initial: EmptyWindow, private val bounds: RangeBounds, private val query: Query<Any, Any>) : Query<Queries.Window<Any>, Any> {
    override fun initialState() = initial()
    override fun step(): Step<Any> = bounds
    override fun read(state: CRDTState, segments: SegmentStore): DefaultValues<Queries.Window<Any>> {
        val first = System.currentTimeMillis() / bounds.windowLength - bounds.windowCount + 1
        val windows = bounds.queries.readWindow(state).filterKeys { it >= first }.toSortedMap()
        val merged = windows.values.fold(CRDTState.empty, bounds.queries::merge)
        return DefaultValues.Success(Queries.Window(first * bounds.windowLength, listOfNotNull(query.read(merged, segments).value())))
    }
    override fun output(state: Queries.Window<Any>, segments: SegmentStore): Any? =
        (state.items.firstOrNull() ?: query.initialState().value())?.let { query.output(it, segments) }
}

/** query with its answer (read as a Boolean) mapped by transform. */
class FilterFunction(private val query: Query<Any, Any>, private val step: Step<Any>, private val initial: DefaultValues<Any>, private val transform: (Boolean) -> Any) : Query<Any, Any> {
    override fun initialState() = initial
    override fun step(): Step<Any> = step
    override fun read(state: CRDTState, segments: SegmentStore) = query.read(state, segments)
    override fun output(state: Any, segments: SegmentStore): Any = transform(query.output(state, segments) == true)
}

class UnitSource(private val unit: Unit) : () -> DefaultValues<Unit> {
    override fun invoke(): DefaultValues<Unit> = DefaultValues.Success(unit)
}

/**
 * Whether the user is in segment segmentId of provider providerId. A query does not count its own
 * first-party segment (segmentId equal to queryId) unless forceTpd.
 */
class TpdSegmentFunction(
    private val initial: UnitSource, private val queries: Queries<Any>, private val providerId: String,
    private val segmentId: String, private val forceTpd: Boolean, private val queryId: String,
) : Query<Unit, Any> by queries.unitQuery({ segments ->
    (forceTpd || providerId != "1p" || segmentId != queryId) && segments.currentSegments()[providerId]?.get(segmentId) == true
}) {
    override fun initialState() = initial()
}

/**
 * The user's score under lookalike model modelId: the sum of the model's weights of the segments
 * the user is in, per source; predicate answers for the score.
 */
class ModelFunction(
    private val initial: shared.UnitState, private val predicate: Predicate<Double>, private val queries: Queries<Any>, private val modelId: String,
) : Query<Unit, Any> by queries.unitQuery({ segments ->
    val weights = segments.lookalikeModels()[modelId].orEmpty()
    predicate(weights.entries.sumOf { (source, model) ->
        model.entries.sumOf { (segment, weight) -> if (segments.currentSegments()[source]?.get(segment) == true) weight else 0.0 }
    })
}) {
    override fun initialState() = initial()
}
