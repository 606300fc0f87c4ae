package query

import com.welredor.android.engine.model.NativeEvent
import com.welredor.android.rhinoengine.NativeStateSyncEngine
import com.welredor.queryengine.queries.QueryManagerImpl

/** The operations of the query engine on a user's state. */
interface QueryOperations<P> {
    data class Result(val userState: QueryEngineState2, val errors: List<String>)

    fun updateEnvironment(state: QueryEngineState2, change: UserChange): Result

    fun process(state: QueryEngineState2, events: List<NativeEvent>): Result

    companion object {
        fun create(queries: QueryEngineState, source: NativeStateSyncEngine.SegmentNumberSource): QueryManagerImpl =
            QueryManagerImpl(queries, source)
    }
}
