package app.rx2

import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import java.io.Closeable

/**
 * A script runtime holding the state-sync script: it keeps the user's query states, takes events
 * and environments, and reports new query states (as JSON) through the callbacks.
 */
interface JsEngine : Closeable {
    fun setCallbacks(onStates: (String) -> Unit, onError: (Throwable) -> Unit)

    fun load(userId: String)

    fun initialiseEnvironment(environment: Environment, externalStateMap: String)

    fun setEnvironment(environment: Environment)

    fun setSessionEnvironment(environment: Environment)

    /** The query states after merging the external state (JSON), or null before the script is loaded. */
    fun evaluateExternalState(externalState: String): String?

    fun addEvents(events: List<Event>)

    fun processEvents(events: List<Event>)

    fun setStates(states: Map<String, StateSyncQueryState>)

    fun setQueryStates(queryStates: LinkedHashMap<String, StateSyncQueryState>)

    fun getStateKeys(): Set<String>

    /** The query states (JSON) and the environment they were made in, or null before the script is loaded. */
    fun getStateSnapshot(): Pair<String, String>?

    fun calculateDelta(queryState: Map<String, StateSyncQueryState>, lastSentState: Map<String, StateSyncQueryState>): String?
}
