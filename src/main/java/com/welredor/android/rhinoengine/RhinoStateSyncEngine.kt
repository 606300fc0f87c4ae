/*
 * Keeps one JsEngine and feeds it environment data (third-party segments, lookalike model weights
 * and session ids), events and query states, and publishes the query states the engine reports
 * back. create builds and loads the engine and routes its JSON state callback into
 * queryStatesSubject. start or updateUser must run next to push the environment and publish the
 * user id, because queryStatesObservable emits nothing until a user id is set. Methods that reach
 * a missing engine throw IllegalStateException, and engine OutOfMemoryErrors are rethrown as
 * WelredorOutOfMemoryException.
 */
package com.welredor.android.rhinoengine

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.engine.WelredorOutOfMemoryException
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import com.welredor.android.engine.model.cohorts
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import errorreporting.ErrorReporter
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import app.rx2.EngineFactory
import app.rx2.JsEngine
import app.rx2.ResourceHandle
import logging.Logger

internal class RhinoStateSyncEngine(
    moshi: Moshi,
    private val engineFactory: EngineFactory,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineVersion: Int
) : ResourceHandle {

    /**
     * Null until create runs, and null again after close.
     */
    private var engine: JsEngine? = null
    /**
     * Together with lookalike and segments, these are the last environment inputs pushed, so
     * updateData can skip calls that change nothing.
     */
    private var thirdParty: Map<String, List<String>>? = null
    private var lookalike: LookalikeData? = null
    private var segments: Set<String>? = null

    /**
     * Parses the engine's state JSON into a query-state map; both the state callback and
     * getStateSnapshot use it.
     */
    private val stateSyncAdapter = moshi.adapter<Map<String, StateSyncQueryState>>(
        Types.newParameterizedType(Map::class.java, String::class.java, StateSyncQueryState::class.java)
    )

    /**
     * Holds None while pushEnvironment rebuilds the environment, so subscribers never see states
     * from a half-initialised user.
     */
    private val userIdSubject = BehaviorSubject.createDefault<Option<String>>(None)

    /**
     * Latest state map from the engine callback; pushEnvironment resets it to empty before each
     * push.
     */
    private val queryStatesSubject: BehaviorSubject<Map<String, StateSyncQueryState>> =
        BehaviorSubject.createDefault(emptyMap())

    /**
     * switchMap drops the previous user's stream whenever the id changes. For example, once
     * Some("u1") is published, the replayed empty map emits ("u1", {}), and distinctUntilChanged
     * suppresses an identical repeat.
     */
    @Suppress("HasPlatformType")
    override val queryStatesObservable = userIdSubject
        .switchMap { maybeUserId ->
            when (maybeUserId) {
                is None -> Observable.empty()
                is Some -> {
                    val userId = maybeUserId.t
                    queryStatesSubject.map { Pair(userId, it) }.distinctUntilChanged()
                }
            }
        }

    @Synchronized
    override fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>,
    ) {

        // Calls for any other user are ignored, including calls made before start or updateUser
        // has published an id.
        if (userId != userIdSubject.value?.orNull()) {
            return
        }

        // The cache is overwritten before the engine call, so a call that throws still leaves the
        // new values cached. Unlike pushEnvironment, the "1p" entry here holds only the given
        // segments, not the engine state keys.
        if (thirdParty != this.thirdParty || lookalike != this.lookalike || segments != this.segments) {
            this.thirdParty = thirdParty
            this.lookalike = lookalike
            this.segments = segments
            logger.d { "JAVASCRIPT: updateData($userId, $segments)" }
            val engine = this.engine ?: throw IllegalStateException("Engine not initialized")
            try {
                engine.setEnvironment(
                    Environment(
                        thirdParty = buildThirdPartyMap(thirdParty, segments),
                        lookalike = buildLookalikeMap(lookalike)
                    )
                )
            } catch (oome: OutOfMemoryError) {
                throw WelredorOutOfMemoryException(oome)
            }
        }
    }

    /**
     * Built on queryStatesObservable, so it also emits only while a user id is set.
     */
    override val querySegmentsObservable: Observable<Pair<String, List<String>>> = queryStatesObservable
        .map { (userId, state) -> Pair(userId, state.cohorts()) }

    /**
     * Each model id maps to its weights under "1p". For example, model "m1" with weights {a=0.5}
     * gives {"m1": {"1p": {a=0.5}}}; for duplicate ids, toMap keeps the last one.
     */
    private fun buildLookalikeMap(data: LookalikeData): Map<String, Map<String, Map<String, Double>>> {
        val lookalikeMap = data.models
            .map { it.id to mapOf("1p" to it.weights) }
            .toMap()
        return lookalikeMap
    }

    private fun buildThirdPartyMap(
        thirdParty: Map<String, List<String>>,
        segments: Set<String>
    ): MutableMap<String, Map<String, Boolean>> {
        // Each provider's list becomes a name-to-true map, so duplicate names collapse into one
        // entry.
        val tpMap = thirdParty
            .mapValues { (_, v) ->
                v
                    .map { it to true }
                    .toMap()
            }
            .toMutableMap()
        // This overwrites any provider also keyed "1p". For example, thirdParty {"x": ["s1","s1"]}
        // with segments {"a"} gives {"x": {"s1": true}, "1p": {"a": true}}.
        tpMap["1p"] = segments.map { it to true }.toMap()
        return tpMap
    }

    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        // Calling close twice is harmless; engine methods throw until create runs again.
        engine?.close()
        engine = null
    }

    @Synchronized
    override fun updateExternalState(
        externalState: String,
        userId: String,
        deviceId: String,
        keepSessionOpen: Boolean
    ): String {
        logger.d { "JAVASCRIPT: updateExternalState($externalState)" }
        val engine = engine ?: error("Engine not initialised.")
        val state = try {
            engine.evaluateExternalState(externalState)
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }

        // After the evaluation, a default Environment() is pushed only when the session is kept
        // open.
        if (keepSessionOpen) {
            try {
                engine.setEnvironment(Environment())
            } catch (oome: OutOfMemoryError) {
                throw WelredorOutOfMemoryException(oome)
            }
        }
        // A null result is reported with the same not-initialised error as a missing engine.
        return state ?: error("Engine not initialised.")
    }

    @Synchronized
    fun create(userId: String) {
        // Any existing engine is closed before it is replaced.
        engine?.close()
        val engine = engineFactory.createEngine(engineVersion)
        engine.setCallbacks({
            // If the JSON parses to null, an empty map is published instead.
            queryStatesSubject.onNext(stateSyncAdapter.fromJson(it).orEmpty())
        }, {
            errorReporter.report(it)
        })
        try {
            engine.load(userId)
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }

        // This type check only chooses the log message.
        if (engine is OptimisedRhinoEngineImplementation) {
            logger.d { "Using optimised engine" }
        } else {
            logger.d { "Using non-optimised engine" }
        }
        // The engine is stored only after load returns, so a failing load leaves this.engine
        // unchanged.
        this.engine = engine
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
        logger.d { "JAVASCRIPT: start($userId, $sessionId)" }
        val engine = engine ?: throw IllegalStateException("Engine not initialized")
        // This is the full environment push, using the caller's external state map.
        pushEnvironment(engine, userId, sessionId, thirdParty, segments, lookalike, externalStateMap)
        logger.d { "JAVASCRIPT: start complete ($sessionId)" }
    }

    @Synchronized
    fun updateEnvironment(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    ) {
        val engine = engine ?: error("Engine not initialised.")
        // This goes through setSessionEnvironment and leaves the cached inputs untouched, so a
        // later updateData still compares against the old values.
        val sessionEnvironment =
            Environment(sessionId, thirdParty = buildThirdPartyMap(thirdParty, segments), lookalike = buildLookalikeMap(lookalike))
        try {
            engine.setSessionEnvironment(sessionEnvironment)
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }
    }

    @Synchronized
    override fun updateUser(
        lookalike: LookalikeData,
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>
    ) {
        logger.d { "JAVASCRIPT: updateUser($userId, $sessionId, $segments)" }
        val engine = engine ?: throw IllegalStateException("Engine not initialized")
        // Events and states are cleared before the push, and "{}" is passed as the external state
        // map.
        engine.addEvents(emptyList())
        engine.setStates(emptyMap())
        pushEnvironment(engine, userId, sessionId, thirdParty, segments, lookalike, "{}")
        logger.d { "JAVASCRIPT: updateUser complete ($sessionId)" }
    }

    @Synchronized
    override fun updateSession(userId: String, sessionId: String) {
        // Uses the same current-user guard as updateData.
        if (userId != userIdSubject.value?.orNull()) {
            return
        }
        logger.d { "JAVASCRIPT: updateSession" }
        val engine = engine ?: throw IllegalStateException("Engine not initialized")
        // Only the session id is set; every other Environment field keeps its default.
        val environment = Environment(sessionId)
        try {
            engine.setEnvironment(environment)
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }
    }

    @Synchronized
    fun addEvents(events: List<Event>) {
        val engine = engine ?: throw IllegalStateException("Engine not initialized")
        try {
            engine.addEvents(events)
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }
    }

    @Synchronized
    override fun processEvents(events: ArrayList<Event>) {
        logger.d { "JAVASCRIPT: processEvents(${events.size})" }
        val engine = engine ?: throw IllegalStateException("Engine not initialized")
        try {
            engine.processEvents(events)
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }
    }

    @Synchronized
    fun getStateSnapshot(): Pair<Map<String, StateSyncQueryState>, String> {
        val engine = engine ?: throw IllegalStateException("Engine not initialised.")

        try {
            // The state JSON must parse to a non-null map, or the cast fails.
            val (state, initEnvironment) = engine.getStateSnapshot() ?: error("Engine not initialised.")
            return Pair(
                stateSyncAdapter.fromJson(state) as Map<String, StateSyncQueryState>,
                initEnvironment
            )
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }
    }

    @Synchronized
    fun setStates(internal: Map<String, StateSyncQueryState>) {
        val engine = engine ?: throw IllegalStateException("Engine not initialized")
        try {
            // Only keys the engine already knows are kept, in input order. For example, engine
            // keys {q1,q2} with input {q1,q3} gives {q1}.
            val stateKeys = engine.getStateKeys()
            val sanitisedStates = LinkedHashMap<String, StateSyncQueryState>()
            internal.forEach { (key, value) ->
                if (stateKeys.contains(key)) {
                    sanitisedStates[key] = value
                }
            }
            engine.setStates(sanitisedStates)
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }
    }

    @Synchronized
    override fun calculateDelta(
        queryState: Map<String, StateSyncQueryState>,
        lastSentState: Map<String, StateSyncQueryState>
    ): String {
        logger.d { "JAVASCRIPT: calculateDelta($queryState, $lastSentState)" }
        return try {
            // A missing engine here raises the error() IllegalStateException rather than an
            // explicit throw.
            engine?.calculateDelta(queryState, lastSentState) ?: error("Engine not initialised.")
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }
    }

    @Synchronized
    override fun setQueryStates(queryState: LinkedHashMap<String, StateSyncQueryState>) {
        val engine = engine ?: error("Engine not initialised.")
        try {
            engine.setQueryStates(queryState)
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }
    }

    override fun scheduler(): Scheduler {
        // This is delegated to the factory without taking the lock.
        return engineFactory.scheduler()
    }

    @Suppress("LongParameterList")
    private fun pushEnvironment(
        engine: JsEngine,
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        externalStateMap: String
    ) {
        // Publishing None first ends the switchMap inner stream, and the states are reset, so the
        // next user starts from an empty map.
        userIdSubject.onNext(None)
        queryStatesSubject.onNext(emptyMap())
        // The set is computed before initialiseEnvironment runs. For example, segments {a} and
        // state keys {q1} give a "1p" map of {a: true, q1: true}.
        val combinedSegments = segments.union(engine.getStateKeys())
        try {
            // The first call sets only the session id and external state; the second call supplies
            // the third-party and lookalike data.
            engine.initialiseEnvironment(
                Environment(
                    sessionId,
                    thirdParty = emptyMap(),
                    lookalike = emptyMap()
                ),
                externalStateMap
            )
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }

        // The cache is updated here so that a later updateData with identical inputs does nothing.
        this.thirdParty = thirdParty
        this.lookalike = lookalike
        this.segments = segments
        try {
            engine.setEnvironment(
                Environment(
                    thirdParty = buildThirdPartyMap(thirdParty, combinedSegments),
                    lookalike = buildLookalikeMap(lookalike)
                )
            )
        } catch (oome: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(oome)
        }
        // The user id is published only after both engine calls succeed. If either throws, the id
        // stays None, and updateData and updateSession ignore later calls.
        userIdSubject.onNext(Some(userId))
    }
}
