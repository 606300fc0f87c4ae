/*
 * Runs a query manager over one user's query engine state and publishes the resulting query states
 * as Rx streams keyed by user id. setQueries builds the manager from JSON, and setInternalState
 * must hold the stored states before start decodes the CRDT map, builds userState and calls
 * startEngine, which resets the streams, applies session and segment environment changes and then
 * publishes the user id. Later calls such as processEvents, updateData, updateSession and
 * updateExternalState run the manager against userState, and handleQueryResult stores the new
 * state, reports errors and pushes the decoded states to statesSubject. The methods that read or
 * change this shared state are @Synchronized on the instance.
 */
package com.welredor.android.rhinoengine

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.WelredorOutOfMemoryException
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.NativeEvent
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import com.welredor.queryengine.PJson
import com.welredor.queryengine.queries.QueryEffect
import com.welredor.queryengine.queries.QueryManagerImpl
import com.welredor.queryengine.state.CRDTState
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import engine.EngineConfig
import app.rx2.EngineFactory
import app.rx2.ResourceHandle
import errorreporting.ErrorReporter
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Scheduler
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import logging.Logger
import properties.PropertyObject
import propertyaccess.PredicateAccessor
import ui.NumberReader
import query.QueryEngineState
import query.QueryEngineState2
import query.QueryOperations
import query.QueryOutput
import query.QueryState2
import query.UserChange
import query.UserState

class NativeStateSyncEngine(
    moshi: Moshi,
    private val engineFactory: EngineFactory,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    config: EngineConfig
) : ResourceHandle {

    private val eventsAdapter = moshi.adapter<List<Event>>(
        Types.newParameterizedType(List::class.java, Event::class.java)
    )

    /**
     * Decodes the JSON of a UserState into StateSyncQueryState values keyed by query id;
     * readStates uses it.
     */
    private val stateAdapter = moshi.adapter<Map<String, StateSyncQueryState>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            StateSyncQueryState::class.java
        )
    )

    /**
     * Serializes the per-query map of checksum to CRDT state returned by mergeMigratedStates.
     */
    private val resultsAdapter = moshi.adapter<Map<String, Map<String, Any?>>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Any::class.java
        )
    )

    /**
     * Re-serializes the loosely typed state of a StateSyncQueryState so kotlinx can decode it into
     * a CRDTState.
     */
    private val objectAdapter = moshi.adapter(Any::class.java)

    private val environmentAdapter = moshi.adapter(Environment::class.java)

    /**
     * None while no user is started or while startEngine re-initialises; updateData and
     * updateSession read its current value to ignore calls for any other user.
     */
    private val userIdSubject = BehaviorSubject.createDefault<Option<String>>(None)

    /**
     * Holds the latest decoded query states, replayed to each new subscriber.
     */
    private val statesSubject = BehaviorSubject.createDefault<Map<String, StateSyncQueryState>>(emptyMap())

    /**
     * switchMap drops the inner stream whenever the user id changes, so a None emits nothing.
     * Because statesSubject replays its latest value, the Some pushed at the end of startEngine
     * first delivers the states left by the init operations. distinctUntilChanged suppresses equal
     * consecutive pairs.
     */
    override val queryStatesObservable: Observable<Pair<String, Map<String, StateSyncQueryState>>> = userIdSubject
        .switchMap { maybeUserId ->
            when (maybeUserId) {
                is None -> Observable.empty()
                is Some -> {
                    val userId = maybeUserId.t
                    statesSubject
                        .map { userId to it }
                        .distinctUntilChanged()
                }
            }
        }

    // Start Stateful Parts
    private var queryManager: QueryManagerImpl? = null
    /**
     * thirdParty, lookalike and segments hold the last environment data applied, so updateData can
     * skip unchanged input and updateExternalState can re-apply it.
     */
    private var thirdParty: Map<String, List<String>>? = null
    private var lookalike: LookalikeData? = null
    private var segments: Set<String>? = null
    /**
     * Set by setInternalState; start throws while it is null.
     */
    private var internalState: Map<String, StateSyncQueryState>? = null
    /**
     * Passed to QueryOperations.create as the property and number reader for event data.
     */
    private val listener = SegmentNumberSource()
    /**
     * Current engine state; every operation takes it as input and handleQueryResult replaces it
     * with the result.
     */
    private var userState: QueryEngineState2? = null
    /**
     * Events replayed by mergeMigratedStates.
     */
    private var cachedEvents: List<Event> = emptyList()
    /**
     * Last CRDT map decoded in updateExternalState, used as the base state in mergeMigratedStates.
     */
    private var crdtStates = emptyMap<String, CRDTState>()
    // End Stateful Parts

    private fun startEngine(
        manager: QueryManagerImpl,
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>?,
        segments: Set<String>,
        lookalike: LookalikeData?
    ) {
        // Hiding the user id first stops subscribers from seeing states produced while
        // re-initialising; the empty map clears the previous user's states.
        userIdSubject.onNext(None)
        statesSubject.onNext(emptyMap())
        // The lambda uses the manager parameter and ignores the operations argument. doOperation
        // still needs userState to be set and throws otherwise.
        doOperation(OP_INIT) { _, currentState ->
            manager.updateEnvironment(currentState, UserChange(sessionId = sessionId))
        }
        this.thirdParty = thirdParty
        this.lookalike = lookalike
        // Only the given segments count as first-party segments
        val allSegments = segments
        this.segments = allSegments
        // Sends third-party segments plus first-party segments under "1p"; a null lookalike sends
        // no lookalike data.
        doOperation(OP_UPDATE_ENVIRONMENT_INIT) { operations, currentState ->
            operations.updateEnvironment(
                currentState,
                UserChange(
                    segments = buildSegments(thirdParty.orEmpty(), allSegments),
                    lookalikeData = lookalike?.let { lookalikeToMap(it) }
                )
            )
        }
        // Publishing the id last makes queryStatesObservable start emitting for this user.
        userIdSubject.onNext(Some(userId))
    }

    @Synchronized
    override fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    ) {
        // Calls for a user other than the one currently published, including calls before start,
        // are ignored.
        if (userIdSubject.value?.orNull() != userId) {
            return
        }
        // Compared with equals, so equal collections passed again cause no engine work.
        if (thirdParty == this.thirdParty &&
            lookalike == this.lookalike &&
            segments == this.segments
        ) {
            return
        }
        this.thirdParty = thirdParty
        this.lookalike = lookalike
        this.segments = segments
        logger.debug(null) { "Updating data for user $userId, segments: $segments" }
        doOperation(OP_UPDATE_DATA) { operations, currentState ->
            operations.updateEnvironment(
                currentState,
                UserChange(
                    segments = buildSegments(
                        thirdParty,
                        segments
                    ),
                    lookalikeData = lookalikeToMap(
                        lookalike
                    )
                )
            )
        }
    }

    /**
     * Keeps the query ids whose first result value is exactly true; for example states a with
     * result {x: true} and b with result {x: false} give (userId, [a]). Each access builds a new
     * chain.
     */
    override val querySegmentsObservable: Observable<Pair<String, List<String>>>
        get() = queryStatesObservable.map { (userId, queryStates) ->
            userId to queryStates.filterValues { it.result.values.firstOrNull() == true }.keys.toList()
        }

    @Synchronized
    override fun close() {
        // Afterwards every operation needing the manager throws IllegalStateException until
        // setQueries is called again.
        queryManager = null
    }

    @Synchronized
    override fun updateExternalState(
        externalState: String,
        userId: String,
        deviceId: String,
        shouldUpdateEnvironment: Boolean
    ): String {
        logger.debug(null) { "Updating external state: $externalState" }
        // A missing manager throws, but a missing userState only reports an error and returns
        // "{}".
        val manager = queryManager ?: throw IllegalStateException("Engine not initialised.")
        val currentState = userState
        val json = if (currentState != null) {
            val pair = manager.updateExternalState(
                currentState,
                externalState
            )
            val (result, crdtJson) = pair
            // Stores the merged state before the environment update so that doOperation works on
            // it.
            handleQueryResult(
                OP_UPDATE_EXTERNAL_STATE,
                result
            )
            if (shouldUpdateEnvironment) {
                // Re-applies the stored environment data; values never set become empty maps or
                // sets.
                doOperation(OP_UPDATE_ENVIRONMENT_EXTERNAL_STATE) { operations, state ->
                    operations.updateEnvironment(
                        state,
                        UserChange(
                            segments = buildSegments(thirdParty.orEmpty(), segments.orEmpty()),
                            lookalikeData = lookalike?.let { lookalikeToMap(it) }
                        )
                    )
                }
            }
            // Decoding happens after userState has already advanced, so malformed CRDT JSON throws
            // while leaving crdtStates unchanged.
            crdtStates = Json.decodeFromString<Map<String, CRDTState>>(crdtJson)
            crdtJson
        } else {
            errorReporter.report(CRDTS_UPDATE_ERROR, IllegalStateException("QueryManager is not initialised"))
            "{}"
        }
        return json
    }

    @Synchronized
    fun startWithoutExternalState(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>?,
        segments: Set<String>,
        lookalike: LookalikeData?
    ) {
    }

    @Synchronized
    override fun updateUser(
        lookalike: LookalikeData,
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>
    ) {
        logger.debug(null) { "Updating user $userId, session $sessionId, segments: $segments" }
        // Clears the caches and merges an empty external state before restarting. If no userState
        // exists yet, that merge only reports an error and startEngine then throws from
        // doOperation.
        val manager = queryManager
        if (manager != null) {
            setEventsCache(emptyList())
            setInternalState(emptyMap())
            updateExternalState("{}", userId)
            startEngine(manager, userId, sessionId, thirdParty, segments, lookalike)
        } else {
            throw IllegalStateException("Engine not initialized")
        }
        logger.debug(null) { "User updated, session $sessionId" }
    }

    @Synchronized
    fun setQueries(queries: String) {
        // Replaces the manager only; userState and the published states stay as they are.
        queryManager = QueryOperations.create(
            Json.decodeFromString<QueryEngineState>(queries),
            listener
        )
    }

    @Synchronized
    override fun updateSession(
        userId: String,
        sessionId: String
    ) {
        // Same user gate as updateData.
        if (userIdSubject.value?.orNull() != userId) {
            return
        }
        logger.debug(null) { "Updating session" }
        doOperation(OP_UPDATE_SESSION) { operations, currentState ->
            operations.updateEnvironment(
                currentState,
                UserChange(
                    sessionId = sessionId
                )
            )
        }
    }

    @Synchronized
    fun setEventsCache(cachedEvents: List<Event>) {
        this.cachedEvents = cachedEvents
    }

    @Synchronized
    override fun start(
        lookalike: LookalikeData,
        userId: String,
        sessionId: String,
        externalStateMap: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>
    ) {
        logger.debug(null) { "Starting engine for user $userId, session $sessionId" }
        // Decoded first, so malformed JSON throws before any state changes.
        val crdts = Json.decodeFromString<Map<String, CRDTState>>(externalStateMap)
        val manager = queryManager ?: throw IllegalStateException("Engine not initialized")
        val state = internalState ?: throw IllegalStateException("Internal state is null")
        // Only keep internal states of queries known to the current manager
        val knownStates = state.filter { (key, _) -> key in manager.queryIds() }.toUserState()
        // Starts from the filtered stored states merged with the CRDT states passed in.
        userState = QueryEngineState2.create(knownStates, crdts, QueryEffect.createDefault { "" })
        startEngine(manager, userId, sessionId, thirdParty, segments, lookalike)
        logger.debug(null) { "Engine started, session $sessionId" }
    }

    @Synchronized
    override fun setQueryStates(states: LinkedHashMap<String, StateSyncQueryState>) {
    }

    @Synchronized
    override fun calculateDelta(
        queryState: Map<String, StateSyncQueryState>,
        lastSentState: Map<String, StateSyncQueryState>
    ): String {
        logger.debug(null) { "Calculating delta between $queryState and $lastSentState" }
        // Both maps go through toUserState, so entries whose first result is not a Boolean do not
        // take part in the delta.
        return try {
            queryManager?.calculateDelta(queryState.toUserState(), lastSentState.toUserState())
                ?: throw IllegalStateException("Engine not initialised.")
        } catch (oom: OutOfMemoryError) {
            // Wraps the error so that callers see a WelredorOutOfMemoryException.
            throw WelredorOutOfMemoryException(oom)
        }
    }

    override fun scheduler(): Scheduler = engineFactory.scheduler()

    @Synchronized
    fun mergeMigratedStates(): Pair<Map<String, StateSyncQueryState>, String> {
        // Process events
        val manager = queryManager ?: throw IllegalStateException("Engine not initialized")
        // Builds a fresh state from no query states and the CRDT map from the last
        // updateExternalState, ignoring userState and internalState.
        val currentState = QueryEngineState2.create(
            emptyMap<String, StateSyncQueryState>().toUserState(),
            crdtStates,
            QueryEffect.createDefault { "" }
        )
        // Calls the manager directly rather than through doOperation, so it works before start;
        // for example query q with checksum c1 and state S returns q with state null plus JSON
        // {"q":{"c1":S}}.
        val operationResult = manager.process(currentState, cachedEvents.map { it.toNativeEvent() })
        // Query states without their CRDT state, and the CRDT states keyed by checksum
        val state = readStates(operationResult.userState.queryStates())
            .map { (key, value) -> key to value.copy(state = null) }
            .toMap()
        val queryStates = readStates(operationResult.userState.queryStates())
            .map { (key, value) -> key to mapOf(value.checksum to value.state) }
            .toMap()
        // Also replaces userState and publishes the replayed states.
        handleQueryResult("process", operationResult)
        return state to resultsAdapter.toJson(queryStates)
    }

    @Synchronized
    fun setInternalState(internal: Map<String, StateSyncQueryState>) {
        internalState = internal
    }

    @Synchronized
    override fun processEvents(events: ArrayList<Event>) {
        logger.debug(null) { "Processing ${events.size} events" }
        // Requires a started engine; otherwise doOperation throws.
        doOperation(OP_PROCESS_EVENTS) { operations, currentState ->
            operations.process(currentState, events.map { it.toNativeEvent() })
        }
    }

    private fun Event.toNativeEvent(): NativeEvent =
        NativeEvent(name, properties, DateAdapter.fromDateString(time)?.time ?: 0L, sessionId, viewId)

    /**
     * Example: a model m with weights W becomes {"m": {"1p": W}}; with duplicate model ids the
     * last one wins.
     */
    fun lookalikeToMap(lookalike: LookalikeData): Map<String, Map<String, Map<String, Double>>> = lookalike.models.map {
        it.id to
                mapOf("1p" to it.weights)
    }.toMap()

    private fun doOperation(
        op: String,
        operation: (QueryOperations<Any>, QueryEngineState2) -> QueryOperations.Result
    ) {
        // Logging happens after the operation, so a throwing operation leaves no "Running" line.
        val queryManager = queryManager ?: throw IllegalStateException("Query manager is null")
        val userState = userState ?: throw IllegalStateException("User state is null")
        val operationResult = operation(queryManager, userState)
        logger.debug(null) {
            "Running $op"
        }
        logger.debug(null) {
            "Result: $operationResult"
        }
        handleQueryResult(op, operationResult)
    }

    private fun handleQueryResult(
        op: String,
        operationResult: QueryOperations.Result
    ) {
        // The new state is kept even when the result carries errors.
        userState = operationResult.userState
        operationResult.errors.forEach { error ->
            logger.error(null) {
                "Error during $op: $error"
            }
        }
        if (operationResult.errors.isNotEmpty()) {
            // All errors of one operation go into a single report, joined by newlines.
            errorReporter.report(
                operationResult.errors.joinToString("\n"),
                null
            )
        }
        // Publishes on every operation, even when nothing changed; distinctUntilChanged filters
        // repeats downstream.
        statesSubject.onNext(readStates(operationResult.userState.queryStates()))
    }

    private fun readStates(queryStates: UserState): Map<String, StateSyncQueryState> =
        stateAdapter.fromJson(queryStates.toJson()) ?: emptyMap()

    // Entries whose first result is not a Boolean are dropped
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, StateSyncQueryState>.toUserState(): UserState =
        UserState(
            mapValues { s -> s.value.extractQueryState() }
                .filterValues { it != null } as Map<String, QueryState2>
        )

    private fun StateSyncQueryState.extractQueryState(): QueryState2? {
        // first() throws on an empty result map; a non-Boolean first value yields null, and
        // toUserState drops such entries.
        return result.values.first().let { it as? Boolean }
            ?.let {
                QueryState2(
                    checksum,
                    PJson.json.decodeFromString<CRDTState>(objectAdapter.toJson(state)),
                    QueryOutput(it),
                    activations.mapValues { entry -> entry.value.toList() }
                )
            }
    }

    private fun buildSegments(
        thirdParty: Map<String, List<String>>,
        segments: Set<String>
    ): LinkedHashMap<String, Map<String, Boolean>> {
        // Example: third party {"p": ["a","b"]} with segments {"s"} gives {"p": {"a": true, "b":
        // true}, "1p": {"s": true}}; a third-party key "1p" is overwritten by the first-party set.
        val result = LinkedHashMap(
            thirdParty.mapValues { (_, ids) -> ids.map { it to true }.toMap() }
        )
        result["1p"] = segments.map { it to true }.toMap()
        return result
    }

    /**
     * Reads the properties of the native events (plain maps, lists, numbers, strings and booleans)
     * for the predicates and queries.
     */
    class SegmentNumberSource : PredicateAccessor<Any?>, NumberReader<Any?> {
        /**
         * Example: path ["items","0","price"] reads the price of the first list element. A
         * non-numeric or out-of-range index, or any other type along the way, yields null.
         */
        override fun property(value: Any?, path: List<String>): Any? =
            if (value is PropertyObject<*>) value.property(path) else path.fold(value) { v, key ->
                when (v) {
                    is Map<*, *> -> v[key]
                    is List<*> -> key.toIntOrNull()?.let(v::getOrNull)
                    else -> null
                }
            }

        override fun length(value: Any?): Int? = (value as? List<*>)?.size

        override fun elementAt(index: Int, value: Any?): Any? = (value as? List<*>)?.getOrNull(index)

        /**
         * Plain maps are wrapped so that lookups reuse property(); lists and scalars are not
         * objects.
         */
        @Suppress("UNCHECKED_CAST")
        override fun asObject(value: Any?): PropertyObject<Any?>? = when (value) {
            is PropertyObject<*> -> value as PropertyObject<Any?>
            is Map<*, *> -> object : PropertyObject<Any?> {
                override fun property(path: List<String>): Any? = this@SegmentNumberSource.property(value, path)
            }
            else -> null
        }

        override fun asBoolean(value: Any?): Boolean? = value as? Boolean

        /**
         * Any Number is accepted; asLong truncates fractional values toward zero.
         */
        override fun asDouble(value: Any?): Double? = (value as? Number)?.toDouble()

        override fun asString(value: Any?): String? = value as? String

        override fun asLong(value: Any?): Long? = (value as? Number)?.toLong()

        override fun read(value: Any?): Number? = value as? Number
    }

    companion object {
        /**
         * Operation names appear in debug logs and error messages.
         */
        private const val OP_PROCESS_EVENTS = "processEvents"
        private const val OP_UPDATE_DATA = "updateData"
        private const val OP_UPDATE_EXTERNAL_STATE = "updateExternalState"
        private const val OP_INIT = "init"
        private const val OP_UPDATE_ENVIRONMENT_INIT = "updateEnvironment (init)"
        private const val OP_UPDATE_ENVIRONMENT_EXTERNAL_STATE = "updateEnvironment (externalState)"
        private const val OP_UPDATE_SESSION = "updateSession"

        /**
         * Report message used when updateExternalState finds no userState.
         */
        internal const val CRDTS_UPDATE_ERROR = "QueryManager is null when attempting to updateExternalState"
    }
}
