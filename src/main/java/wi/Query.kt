package wi

import com.welredor.queryengine.state.CRDTState
import ui.Event

/** A segment query as the query worker runs it: an event's CRDT contribution and the segment output. */
class Query<P>(private val query: query.Query<Any?, P>) {
    fun process(event: Event<P>, segments: SegmentStore): CRDTState? = query.step()(event, segments)

    fun evaluate(state: CRDTState, segments: SegmentStore): QueryOutput =
        QueryOutput(query.read(state, segments).value()?.let { query.output(it, segments) } == true)
}
