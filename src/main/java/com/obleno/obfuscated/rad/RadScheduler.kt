/*
 * Turns stored events into batched tracking requests on a repeating timer. Each run of
 * progressRunnable first reschedules itself on the main looper. It then works on an IO coroutine:
 * it deletes expired rows, reads up to eventLimit events per tracking URL and stamps them as
 * locked. Each URL's events are grouped into sessions and serialized as one RadAudioSessionModel
 * JSON body. One TrackingRequest per URL is added to TrackingQueue, and the queue is then flushed.
 */
package com.obleno.obfuscated.rad

import android.os.Handler
import android.os.Looper
import com.ad.core.podcast.internal.model.RadAudioSessionModel
import com.obleno.core.podcast.internal.rad.db.EventModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import store.JsonListConverter
import tracking.TrackingRequest

/**
 * Repeats the flush of stored events every [flushIntervalSeconds]:
 * events are pulled from the database, grouped by tracking URL and session,
 * and queued as tracking requests.
 */
internal object RadScheduler {
	var flushIntervalSeconds: Long = 60 * 60
	var eventLimit: Int = 100

	val mainHandler = Handler(Looper.getMainLooper())

	val progressRunnable: Runnable = object : Runnable {
		override fun run() {
			// The next run is posted before any work starts, so the period holds whatever the
			// coroutine does; the default of 60 * 60 seconds gives a delay of 3,600,000 ms.
			mainHandler.postDelayed(this, (flushIntervalSeconds * 1000L))
			CoroutineScope(Dispatchers.IO).launch {
				// Read once, so every URL in this run uses the same limit even if eventLimit
				// changes meanwhile.
				val limit = eventLimit
				// 1. Query events, grouped by URL
				val fullEventList: MutableMap<String, List<EventModel>> = mutableMapOf()
				val rightNow = (System.currentTimeMillis() / 1000)
				JsonListConverter.database?.apply {
					eventDao().deleteExpiredEvents(
						JsonListConverter.retentionCutoff,
						rightNow
					)

					eventDao().deleteExpiredSessions(
						JsonListConverter.retentionCutoff,
						rightNow
					)

					eventDao().getTrackingUrls()?.forEach { url: String ->
						val list = eventDao().getEventsByTrackingUrl(
							limit,
							url
						)

						if (list != null) {
							fullEventList[url] = list
							// Setting lockedTimestamp to the current second marks these rows as
							// taken by this flush; unlockAllEvents in CleanupOldDataTask releases
							// them.
							val newFlushTime = System.currentTimeMillis() / 1000
							list.forEach { event ->
								// 2. Set flush time for all event records
								event.lockedTimestamp = newFlushTime
								eventDao().updateEvent(event)
							}
						}
					}
				}

				fullEventList.keys.forEach { url: String ->
					val listOfEvents: List<EventModel>? = fullEventList[url]
					if (listOfEvents != null) {
						// Each URL gets one body; audioSessions holds maps with a sessionId, the
						// event's parsed top-level params and an events list.
						val session = RadAudioSessionModel(mutableListOf())
						listOfEvents.forEach { event: EventModel ->
							val dataMapType = Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java)

							var data: Map<String, Any> = mapOf()
							val adapter = Moshi.Builder().build().let { moshi ->
								moshi.adapter<Map<String, Any>>(dataMapType)
							}
							try {
								// If topLevelParams fails to parse, data stays an empty map, and
								// the event can only join an entry that has no extra data.
								adapter.fromJson(event.topLevelParams)?.let { data = it }
							} catch (e: JSONException) {
								e.toString()
							} catch (e: Exception) {
								e.toString()
							}

							// Sessions match on the session id and on the remaining session data
							val sessionData = session.audioSessions.firstOrNull { mapEntry ->
								val otherSessionData: MutableMap<String, Any?> = mutableMapOf()
								var otherSessionId = ""
								mapEntry.keys.forEach { key ->
									when (key) {
										"sessionId" -> {
											otherSessionId = mapEntry[key].toString()
										}
										"events" -> {
										}
										else -> {
											mapEntry[key]?.let { otherSessionData[key] = it }
										}
									}
								}
								// Example: two events with sessionId "a" and params {x:1} share
								// one entry, while a third with "a" and {x:2} gets its own entry.
								return@firstOrNull otherSessionId == event.sessionId && data == otherSessionData
							}

							// The events list is the MutableList created in the else branch, so
							// adding to it updates the stored entry in place.
							if (sessionData != null) {
								val dataMap = sessionData["events"]
								(dataMap as? MutableList<Any>)?.add(event.toMap())
							} else {
								val eventsAsMap = mutableListOf(event.toMap())
								val finalData: MutableMap<String, Any> = mutableMapOf()

								finalData["sessionId"] = event.sessionId

								data.entries.forEach { entry ->
									finalData[entry.key] = entry.value
								}

								// The events key is written after the params, so it always holds
								// the list.
								finalData["events"] = eventsAsMap
								session.audioSessions.add(finalData)
							}
						}

						val json = Moshi.Builder().build().let { moshi ->
							moshi.adapter(RadAudioSessionModel::class.java)
						}.toJson(session)

						// The request carries the ids of exactly the events read for this URL,
						// which links the queued send back to their rows.
						TrackingQueue.requests.add(
							TrackingRequest(
								url,
								System.currentTimeMillis() / 1000,
								json,
								listOfEvents.map { event -> event.id }.toMutableList()
							)
						)
					}
				}
				// 3. Start flushing the queued requests
				if (fullEventList.isNotEmpty()) {
					// Runs the flush directly on this IO thread, and only when at least one URL
					// returned events.
					TrackingQueue.flushRunnable.run()
				}
			}
		}
	}

}
