package app.rx2

import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import io.reactivex.Observable
import com.welredor.android.engine.model.Event
import io.reactivex.Scheduler
import java.io.Closeable

/**
 * A state-sync engine of the audience-segment SDK: it runs the segment queries over the user's
 * events and publishes the query states, and the segments the user is in, per user.
 */
interface ResourceHandle : Closeable {
    val queryStatesObservable: Observable<Pair<String, Map<String, StateSyncQueryState>>>

    val querySegmentsObservable: Observable<Pair<String, List<String>>>

    fun start(
        lookalike: LookalikeData,
        userId: String,
        sessionId: String,
        externalStateMap: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
    )

    fun updateData(userId: String, thirdParty: Map<String, List<String>>, lookalike: LookalikeData, segments: Set<String>)

    fun updateExternalState(externalState: String, userId: String, deviceId: String = "", keepSessionOpen: Boolean = false): String

    fun updateUser(
        lookalike: LookalikeData,
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
    )

    fun updateSession(userId: String, sessionId: String)

    fun processEvents(events: ArrayList<Event>)

    fun setQueryStates(queryState: LinkedHashMap<String, StateSyncQueryState>)

    fun calculateDelta(queryState: Map<String, StateSyncQueryState>, lastSentState: Map<String, StateSyncQueryState>): String

    /** The scheduler the engine's calls must run on. */
    fun scheduler(): Scheduler
}
