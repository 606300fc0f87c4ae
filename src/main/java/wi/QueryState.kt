package wi

import com.welredor.queryengine.state.CRDTState

/** One query's state: its checksum, CRDT state, last output and activation tags. */
data class QueryState(val checksum: String, val state: CRDTState, val output: QueryOutput, val tags: Map<String, List<String>>)
