/*
 * Saves one TimedEvent as an EventModel row through the given database's DAO. The event's params
 * are serialized with Moshi as a String-to-String map, and its data as a String-to-Any map. Both
 * JSON strings are stored with the session id, the tracking URL, the event name and the timestamp
 * read from timestampRef.
 */
package com.obleno.obfuscated.rad

import com.obleno.core.podcast.internal.rad.db.EventModel
import com.obleno.core.podcast.internal.rad.db.RadEventDatabase
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import tracking.TimedEvent
import java.util.concurrent.atomic.AtomicReference

internal class StoreEventTask(
	private val database: RadEventDatabase,
	private val timestampRef: AtomicReference<Long?>,
	private val event: TimedEvent,
	private val trackingUrl: String,
	private val sessionId: String,
	private val flagRef: AtomicReference<Boolean?>
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		val paramType = Types.newParameterizedType(
			MutableMap::class.java,
			String::class.java,
			String::class.java
		)
		val paramsJson: String = Moshi.Builder().build().let { moshi ->
			moshi.adapter<Map<String, String>>(paramType)
		}.toJson(event.params)

		val dataType = Types.newParameterizedType(
			MutableMap::class.java,
			String::class.java,
			Any::class.java
		)
		val dataJson: String = Moshi.Builder().build().let { moshi ->
			moshi.adapter<Map<String, Any>>(dataType)
		}.toJson(event.data)

		database.eventDao().insertEvent(
			EventModel(
				0,
				sessionId,
				trackingUrl,
				event.name,
				timestampRef.get()!!,
				dataJson,
				paramsJson,
				0L
			)
		)
	}
}
