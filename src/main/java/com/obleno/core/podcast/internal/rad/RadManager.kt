package com.obleno.core.podcast.internal.rad

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.ad.core.adBaseManager.AdBaseManager
import com.ad.core.podcast.AdPodcastManager
import com.obleno.obfuscated.rad.CleanupOldDataTask
import com.obleno.obfuscated.rad.CleanupTask
import com.obleno.obfuscated.rad.RadScheduler
import com.obleno.obfuscated.rad.SessionFetchTask
import com.obleno.obfuscated.rad.StoreEventTask
import com.obleno.obfuscated.timeline.EventTimelineParser
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import g6.EventTimeline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import store.JsonListConverter
import tracking.TimedEvent
import java.util.concurrent.atomic.AtomicReference

/**
 * Reports a podcast's RAD (Remote Audio Data) events. The RAD metadata the player finds in an
 * episode (`remoteAudioData`: its `trackingUrls`, its `events` each at an `eventTime`, and the
 * session fields around them) becomes a timeline under the episode's listening session; as
 * playback passes an event's time, the event is stored once for each tracking URL, and
 * [RadScheduler] sends the stored events.
 */
internal class RadManager(private val context: Context) : AdPodcastManager.Listener {

    private val handler = Handler(Looper.getMainLooper())
    private var radJson: String? = null
    private var timeline: EventTimeline? = null
    private var sessionData: Map<String, Any> = emptyMap()
    private var nextEvent = 0

    init {
        CoroutineScope(Dispatchers.IO).launch {
            openStore(this)
            CleanupOldDataTask().invoke(this)
        }
        RadScheduler.mainHandler.removeCallbacks(RadScheduler.progressRunnable)
        RadScheduler.mainHandler.post(RadScheduler.progressRunnable)
    }

    fun onRadMetadata(podcastUri: String, json: String) {
        // The player repeats an episode's metadata; the same document keeps its timeline.
        if (json == radJson) return
        radJson = json
        val rad = try {
            Moshi.Builder().build().adapter<Map<String, Any>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)).fromJson(json)?.get("remoteAudioData") as? Map<*, *>
        } catch (e: Exception) {
            null
        } ?: return
        val timeline = EventTimeline(SOURCE_NAME, (rad["trackingUrls"] as? List<*>).orEmpty().map { it.toString() })
        val data = rad.entries.filter { it.key != "events" && it.key != "trackingUrls" && it.value != null }.associate { it.key.toString() to it.value!! }
        val events = AtomicReference<List<Map<*, *>>?>((rad["events"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>())
        CoroutineScope(Dispatchers.IO).launch {
            openStore(this)
            SessionFetchTask(podcastUri, System.currentTimeMillis() / 1000, EventTimelineParser(events, timeline, SOURCE_NAME) { tracked ->
                handler.post {
                    if (tracked && json == radJson) {
                        this@RadManager.timeline = timeline
                        sessionData = data
                        nextEvent = 0
                    }
                }
            }).invoke(this)
        }
    }

    override fun onPlayHeadReport(adPodcastManager: AdPodcastManager, elapsedSec: Double, durationSec: Double) {
        val timeline = timeline ?: return
        while (nextEvent < timeline.timedEvents.size && timeline.timedEvents[nextEvent].timeSec <= elapsedSec) {
            store(timeline, timeline.timedEvents[nextEvent++])
        }
    }

    private fun store(timeline: EventTimeline, event: TimedEvent) {
        event.data = sessionData
        val heardAt = AtomicReference<Long?>(System.currentTimeMillis() / 1000)
        CoroutineScope(Dispatchers.IO).launch {
            val database = JsonListConverter.database ?: return@launch
            timeline.pendingEvents.forEach { url ->
                StoreEventTask(database, heardAt, event, url, timeline.source, AtomicReference(false)).invoke(this)
            }
        }
    }

    /** A new episode starts without a timeline until its own RAD metadata comes. */
    override fun willStartPlayingUrl(adPodcastManager: AdPodcastManager, url: Uri, adBaseManager: AdBaseManager?) {
        radJson = null
        timeline = null
    }

    override fun didFinishPlayingUrl(adPodcastManager: AdPodcastManager, url: Uri) {}
    override fun onError(adPodcastManager: AdPodcastManager, error: Error) {}
    override fun didPausePlayingUrl(adPodcastManager: AdPodcastManager, url: Uri) {}
    override fun didResumePlayingUrl(adPodcastManager: AdPodcastManager, url: Uri) {}
    override fun adBreakStarted(adPodcastManager: AdPodcastManager, adBaseManager: AdBaseManager) {}
    override fun adBreakEnded(adPodcastManager: AdPodcastManager, adBaseManager: AdBaseManager) {}

    /** Opens the RAD store unless it is open ([CleanupTask] closes an open one). */
    private suspend fun openStore(scope: CoroutineScope) = storeLock.withLock {
        if (JsonListConverter.database == null) CleanupTask(context).invoke(scope)
    }

    companion object {
        private const val SOURCE_NAME = "RAD"
        private val storeLock = Mutex()
    }
}
