package com.welredor.android

import android.content.Context
import android.net.Uri
import app.events.db.EventDao
import app.rx2.EngineFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.event.EventPublisher
import com.welredor.android.event.SessionIdProviderImpl
import com.welredor.android.event.db.EventDatabase
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.rhinoengine.NativeStateSyncEngine
import engine.EngineConfig
import errorreporting.ErrorReporter
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The audience-segment SDK as the app uses it: who the user is, the segments the user is in, and
 * tracking of pages. Tracked events are stored on the device and sent to the SDK server in the
 * background, in the order they were tracked.
 */
class Welredor private constructor(
    context: Context,
    val workspaceId: UUID,
    apiKey: UUID,
    private val clock: () -> Long,
) {
    class Builder {
        private var context: Context? = null
        private var workspaceId: UUID? = null
        private var apiKey: UUID? = null

        fun context(context: Context): Builder = apply { this.context = context }

        fun workspaceId(workspaceId: UUID): Builder = apply { this.workspaceId = workspaceId }

        fun apiKey(apiKey: UUID): Builder = apply { this.apiKey = apiKey }

        fun build(): Welredor =
            Welredor(
                requireNotNull(context) { "context is required" },
                requireNotNull(workspaceId) { "workspaceId is required" },
                requireNotNull(apiKey) { "apiKey is required" },
                System::currentTimeMillis,
            )
    }

    private val logger = Logger()
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val events: EventDao = EventDatabase.create(context).eventDao()
    private val sessions = SessionIdProviderImpl(clock)
    private val client = OkHttpClient()
    private val publisher = EventPublisher(events, client, BASE_URL, apiKey.toString(), logger)

    /** Writes and sends run one after another, off the caller's thread. */
    private val worker = Schedulers.from(Executors.newSingleThreadExecutor())

    /** The names of the segments the user is in, as the segment queries last gave them. */
    private val segments = BehaviorSubject.createDefault(emptyList<String>())

    /** The engine's scheduler (the worker); it is shut down when the engine is closed (app.rx2.EngineCloseAction). */
    @JvmField
    val engineFactory: EngineFactory = object : EngineFactory {
        override fun scheduler() = worker

        override fun createEngine(version: Int) = throw UnsupportedOperationException("The native engine runs no script engine")
    }

    /** Runs the SDK server's segment queries over the tracked events, on the worker. */
    private val engine = NativeStateSyncEngine(
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build(),
        engineFactory,
        object : ErrorReporter {
            override fun report(message: String, throwable: Throwable?) = logger.error(throwable) { message }

            override fun report(throwable: Throwable) = logger.error(throwable) { "Segment query error" }
        },
        logger,
        EngineConfig(),
    )

    init {
        engine.querySegmentsObservable.subscribe { (_, ids) -> segments.onNext(ids) }
        Completable.fromAction { startEngine(apiKey) }.subscribeOn(worker)
            .subscribe({}, { logger.error(it) { "Loading the segment queries failed" } })
    }

    /** Loads the segment queries from the SDK server and starts them for the user. */
    private fun startEngine(apiKey: UUID) {
        val request = Request.Builder().url("${BASE_URL}queries?k=$apiKey").build()
        val queries = client.newCall(request).execute().use { if (it.isSuccessful) it.body!!.string() else throw IOException("Queries: ${it.code}") }
        engine.setQueries(queries)
        engine.setInternalState(emptyMap())
        engine.start(LookalikeData(emptyList()), currentUserId(), sessions.touch(), "{}", emptyMap(), emptySet())
    }

    @Synchronized
    fun currentUserId(): String =
        prefs.getString(KEY_USER_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_USER_ID, it).apply() }

    /** The numeric ids of the segments the user is in. */
    fun getCurrentSegments(): List<Int> = segments.value.orEmpty().mapNotNull { it.toIntOrNull() }

    /** Keeps the user's aliases; they are sent with the user's events from now on. */
    fun setIdentity(aliases: List<Alias>) {
        prefs.edit().putStringSet(KEY_ALIASES, aliases.map { "${it.tag}:${it.id}" }.toSet()).apply()
    }

    /**
     * Records a view of the page now ("Pageview"); closing the returned tracker records the end of
     * the view with the time the page was viewed ("PageviewComplete").
     */
    fun trackPage(properties: EventProperties, title: String?, url: Uri, referrer: Uri?): PageTracker {
        val viewId = UUID.randomUUID().toString()
        val client = mapOf("title" to title, "url" to url.toString(), "referrer" to referrer?.toString(), "type" to "android")
        track("Pageview", properties.toMap() + ("client" to client), viewId)
        return PageTracker({ viewedMillis ->
            track("PageviewComplete", mapOf("client" to client, "engaged_time" to viewedMillis / 1000.0), viewId)
        }, clock)
    }

    private fun track(name: String, properties: Map<String, Any?>, viewId: String) {
        val aliases = prefs.getStringSet(KEY_ALIASES, emptySet()).orEmpty().sorted()
        val event = EventEntity(
            0, currentUserId(), name, Date(clock()), sessions.touch(), viewId, segments.value.orEmpty(),
            properties + ("aliases" to aliases), EventPublisher.UNPUBLISHED,
        )
        Completable.fromAction {
            events.j(MAX_STORED_EVENTS, event)
            publisher.publish()
            engine.processEvents(arrayListOf(Event(name, event.h, event.d.toInstant().toString(), event.e, viewId)))
        }.subscribeOn(worker).subscribe({}, { logger.error(it) { "Tracking $name failed" } })
    }

    companion object {
        const val BASE_URL = "https://api.welredor.example/v2.0/"
        private const val PREFS = "welredor"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_ALIASES = "aliases"

        /** The oldest stored events are dropped beyond this many. */
        const val MAX_STORED_EVENTS = 1000
    }
}
