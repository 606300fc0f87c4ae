/*
 * Batches analytics events in memory and hands each batch to a background upload job. onLog
 * filters events by category level and excluded ids, then queues them. A main-thread timer, or
 * reaching the batch size, calls enqueueCurrentWork. That method empties the queue and stores the
 * batch as JSON in the database under a fresh UUID. It then enqueues UploadAnalyticsWorker with
 * that UUID, the pinpoint connector settings and the last session's data.
 */
package com.obleno.obfuscated.analytics2

import android.os.Handler
import android.os.Looper
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.ad.core.AdSDK
import com.ad.core.utils.common.extension.toMillisecondsTimestamp
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsConnector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import com.obleno.core.OblenoCoreManager
import com.obleno.core.analytics.internal.UploadAnalyticsWorker
import com.obleno.core.analytics.internal.model.AWSPinpointTask
import com.obleno.core.zc.model.ZCAnalytics
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.UUID
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import session.SessionManager

class AWSPinpointConnector(private val zcAnalytics: ZCAnalytics) : AnalyticsConnector {
    /**
     * Stays null when there is no application context or WorkManager.getInstance throws, and onLog
     * then discards every event.
     */
    private var workManager: WorkManager? = null
    /**
     * These defaults apply only when the config has no pinpoint connector, because init overwrites
     * both fields.
     */
    private var batchSize = 10
    private var minimumSendInterval = 30.0
    private val constraints = Constraints.Builder().apply {
        // Queued uploads run only while a network connection is available.
        setRequiredNetworkType(NetworkType.CONNECTED)
    }.build()
    private val moshi: Moshi = Moshi.Builder().build()
    /**
     * Runs the flush timer on the main looper, and enqueueCurrentWork removes it so a batch-size
     * flush also cancels the pending timer.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val flushRunnable = object : Runnable {
        override fun run() {
            enqueueCurrentWork()
        }
    }
    /**
     * Written by onLog and emptied by the flush, and the copy-on-write list gives toList a stable
     * snapshot.
     */
    private val pendingEvents = CopyOnWriteArrayList<AnalyticsEvent>()
    private var sessionManager: SessionManager = SessionManager()

    init {
        batchSize = this.zcAnalytics.connectors["pinpoint"]?.batchSize ?: 10
        minimumSendInterval =
            this.zcAnalytics.connectors["pinpoint"]?.minimumSendInterval ?: 30.0
        AdSDK.applicationContext?.let {
            try {
                workManager = WorkManager.getInstance(it)
            } catch (e: IllegalStateException) {
                DefaultLogger.e("AWSPinpointConnector", "RemoteWorkManager is not initialized.")
            }
        }
        // This runs after workManager is set, because onLog drops everything while it is null.
        // Session events bypass the category filter.
        onLog(AnalyticsEvent("_session.start", "session", AnalyticsCollector.Level.INFO, emptyMap()))
        // When a current session exists, a stop event is logged with its start time, the last
        // session's start timestamp and the session id. Missing timestamps become empty strings.
        sessionManager.currentSession?.let {
            val eventMap = mutableMapOf<String, Any>()
            eventMap["startTimestamp"] = it.startTimestamp ?: ""
            eventMap["stopTimestamp"] = sessionManager.lastSession.startTimestamp ?: ""
            eventMap["sessionId"] = it.id
            onLog(AnalyticsEvent("_session.stop", "session", AnalyticsCollector.Level.INFO, eventMap))
        }
    }

    /**
     * Cancels the timer, then snapshots and clears the queue. Persisting and scheduling happen on
     * the IO dispatcher, so an empty queue still yields a task with an empty batch.
     */
    fun enqueueCurrentWork() {
        handler.removeCallbacks(flushRunnable)
        val size = pendingEvents.toList()
        pendingEvents.clear()
        CoroutineScope(Dispatchers.IO).launch {
            val uuid = UUID.randomUUID().toString()
            val type = Types.newParameterizedType(List::class.java, AnalyticsEvent::class.java)
            // A serialization failure stores the task with null JSON instead of abandoning the
            // upload.
            var eventsJson = try {
                moshi.adapter<List<AnalyticsEvent>>(type).toJson(size)
            } catch (e: Exception) {
                null
            }
            // The row is written before the request is enqueued, so it exists under work_uuid by
            // the time the work is scheduled. A null database means no row is stored.
            OblenoCoreManager.oblenoCoreDatabase?.getAdDao()?.insertAWSPinpointTask(
                AWSPinpointTask(eventsPb = eventsJson, workUUID = uuid)
            )
            val pinpointConnector = zcAnalytics.connectors["pinpoint"]
            // If the pinpoint connector is missing, the project id, keys and region are all passed
            // as null.
            val dataBuilder = Data(
                hashMapOf(
                    Pair("work_uuid", uuid),
                    Pair("pinpoint_project_id", pinpointConnector?.projectId),
                    Pair("pinpoint_access_key", pinpointConnector?.accessKey),
                    Pair("pinpoint_secret_access_key", pinpointConnector?.secretAccessKey),
                    Pair("pinpoint_region", pinpointConnector?.region),
                    Pair("current_session_id", sessionManager.lastSession.id),
                    Pair(
                        "current_session_start_timestamp",
                        sessionManager.lastSession.startTimestamp
                    )
                )
            )
            Data.toByteArrayInternal(dataBuilder)
            workManager?.enqueue(
                with(OneTimeWorkRequest.Builder(UploadAnalyticsWorker::class.java).setConstraints(constraints)) {
                    setInputData(dataBuilder)
                    build()
                }
            )
        }
    }

    override fun onLog(analyticsEvent: AnalyticsEvent) {
        DefaultLogger.d(
            "AWSPinpointConnector",
            "analyticsEvent = $analyticsEvent, eventList.size = ${pendingEvents.size}"
        )
        if (workManager != null) {
            var shouldSendEvent = true
            // Other events start from the default level. Each category whose key matches
            // case-insensitively overrides it (the last match wins) and adds its excludeIds.
            if (analyticsEvent.id != "_session.start" && analyticsEvent.id != "_session.stop") {
                var effectiveLevel = zcAnalytics.defaultLevel
                val excludeIds = ArrayList<String>()
                zcAnalytics.categories.forEach {
                    if (it.key.equals(analyticsEvent.category, true)) {
                        effectiveLevel = it.value.level ?: effectiveLevel
                        excludeIds.addAll(it.value.excludeIds)
                    }
                }
                // The event is dropped when compare returns a negative value or its id is
                // excluded.
                if (effectiveLevel.compare(analyticsEvent.level) < 0 || excludeIds.contains(analyticsEvent.id)) {
                    shouldSendEvent = false
                }
            }
            if (shouldSendEvent) {
                pendingEvents.add(analyticsEvent)
                // The first queued event starts the timer and the batchSize-th event flushes at
                // once. For example, with batchSize 10 the tenth add sends. With batchSize 1 the
                // first branch wins, so the flush waits for the timer.
                if (pendingEvents.size == 1) {
                    handler.postDelayed(flushRunnable, minimumSendInterval.toMillisecondsTimestamp())
                } else if (pendingEvents.size == batchSize) {
                    enqueueCurrentWork()
                }
            }
        }
    }

    /**
     * Forces an immediate flush of whatever is queued.
     */
    override fun onSend() {
        enqueueCurrentWork()
    }
}
