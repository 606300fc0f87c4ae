package query

import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.DefaultValues
import ui.Event
import wi.SegmentStore

/**
 * A query over tracked events. Its state lives in a CRDT state (so that the states of several
 * devices merge): step() gives what one event adds to it, read() turns the merged CRDT state back
 * into the query's state S, and output() gives the query's answer for that state (the result of the
 * query's mapping function; a Boolean for a segment).
 */
interface Query<S, P> {
    /** The state before any event. */
    fun initialState(): DefaultValues<S>

    /** What one event adds to the CRDT state, or null when the event does not concern the query. */
    fun step(): (Event<P>, SegmentStore) -> CRDTState?

    fun read(state: CRDTState, segments: SegmentStore): DefaultValues<S>

    fun output(state: S, segments: SegmentStore): Any?
}
