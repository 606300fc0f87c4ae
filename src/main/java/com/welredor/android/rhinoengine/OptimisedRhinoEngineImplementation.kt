package com.welredor.android.rhinoengine

import app.rx2.JsEngine
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState.StateSyncQueryState
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

/**
 * Runs the state-sync script (given as its source; the script itself is served to the SDK and is
 * not part of this project) in Rhino, interpreted, as Android can't load generated classes. Each
 * call goes to the script's global function of the same name, with JSON arguments; the script
 * reports new query states and errors through the global `host` object (`host.states(json)`,
 * `host.error(message)`).
 */
class OptimisedRhinoEngineImplementation(private val script: String, moshi: Moshi) : JsEngine {
    private val contextFactory = ContextFactory()
    private var scope: ScriptableObject? = null
    private var onStates: (String) -> Unit = {}
    private var onError: (Throwable) -> Unit = {}

    private val environmentAdapter = moshi.adapter(Environment::class.java)
    private val eventsAdapter = moshi.adapter<List<Event>>(Types.newParameterizedType(List::class.java, Event::class.java))
    private val statesAdapter = moshi.adapter<Map<String, StateSyncQueryState>>(
        Types.newParameterizedType(Map::class.java, String::class.java, StateSyncQueryState::class.java),
    )
    private val keysAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java))

    /** What the script calls back. */
    inner class Host {
        fun states(json: String) = onStates(json)

        fun error(message: String) = onError(IllegalStateException(message))
    }

    override fun setCallbacks(onStates: (String) -> Unit, onError: (Throwable) -> Unit) {
        this.onStates = onStates
        this.onError = onError
    }

    override fun load(userId: String) {
        withContext { context ->
            val scope = context.initStandardObjects()
            ScriptableObject.putProperty(scope, "host", Context.javaToJS(Host(), scope))
            context.evaluateString(scope, script, "state-sync.js", 1, null)
            this.scope = scope
        }
        call("load", userId)
    }

    override fun initialiseEnvironment(environment: Environment, externalStateMap: String) {
        call("initialiseEnvironment", environmentAdapter.toJson(environment), externalStateMap)
    }

    override fun setEnvironment(environment: Environment) {
        call("setEnvironment", environmentAdapter.toJson(environment))
    }

    override fun setSessionEnvironment(environment: Environment) {
        call("setSessionEnvironment", environmentAdapter.toJson(environment))
    }

    override fun evaluateExternalState(externalState: String): String? = call("evaluateExternalState", externalState) as String?

    override fun addEvents(events: List<Event>) {
        call("addEvents", eventsAdapter.toJson(events))
    }

    override fun processEvents(events: List<Event>) {
        call("processEvents", eventsAdapter.toJson(events))
    }

    override fun setStates(states: Map<String, StateSyncQueryState>) {
        call("setStates", statesAdapter.toJson(states))
    }

    override fun setQueryStates(queryStates: LinkedHashMap<String, StateSyncQueryState>) {
        call("setQueryStates", statesAdapter.toJson(queryStates))
    }

    override fun getStateKeys(): Set<String> =
        (call("getStateKeys") as String?)?.let { keysAdapter.fromJson(it) }.orEmpty().toSet()

    override fun getStateSnapshot(): Pair<String, String>? =
        (call("getStateSnapshot") as String?)?.let { keysAdapter.fromJson(it) }?.let { it[0] to it[1] }

    override fun calculateDelta(queryState: Map<String, StateSyncQueryState>, lastSentState: Map<String, StateSyncQueryState>): String? =
        call("calculateDelta", statesAdapter.toJson(queryState), statesAdapter.toJson(lastSentState)) as String?

    override fun close() {
        scope = null
    }

    /** Calls the script's function; before the script is loaded this gives null. */
    private fun call(name: String, vararg args: Any?): Any? {
        val scope = scope ?: return null
        return withContext { context ->
            val function = ScriptableObject.getProperty(scope, name) as? Function
                ?: throw IllegalStateException("The state-sync script has no function $name")
            function.call(context, scope, scope, args)
                .takeUnless { it is org.mozilla.javascript.Undefined }?.let { Context.jsToJava(it, Any::class.java) }
        }
    }

    private fun <T> withContext(block: (Context) -> T): T {
        val context = contextFactory.enterContext()
        try {
            context.optimizationLevel = -1
            return block(context)
        } finally {
            Context.exit()
        }
    }
}
