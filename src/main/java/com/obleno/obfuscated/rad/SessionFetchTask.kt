/*
 * Finds the session id for podcastUrl and hands it to callback. A stored row keeps its id while
 * startTime stays within CarrierUtils.CONSTANT_FLUSH_INTERVAL of its timestamp; otherwise it gets
 * a fresh UUID and timestamp. The lastread field is updated in both cases. With no row, a new
 * session is inserted. When the database is null, a new id is still returned.
 */
package com.obleno.obfuscated.rad

import com.obleno.core.podcast.internal.rad.db.SessionModel
import kotlinx.coroutines.CoroutineScope
import settings.CarrierUtils
import store.JsonListConverter
import java.util.UUID

internal class SessionFetchTask(
	private val podcastUrl: String,
	private val startTime: Long,
	private val callback: (sessionId: String) -> Unit
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		val auxSession = JsonListConverter.database?.eventDao()?.getSession(podcastUrl)

		if (auxSession != null) {
			// The stored session id is kept until the session expires
			when {
				// If the interval were 1800, a timestamp of 1000 reuses the id for a startTime of
				// 2799, and a startTime of 2800 starts a new session.
				startTime < auxSession.timestamp + CarrierUtils.CONSTANT_FLUSH_INTERVAL -> {

				}
				else -> {
					auxSession.timestamp = startTime
					auxSession.sessionId = UUID.randomUUID().toString()
				}
			}

			auxSession.lastread = startTime
			JsonListConverter.database?.eventDao()?.updateSession(auxSession)
			callback(auxSession.sessionId)
		} else {
			val sess = SessionModel(
				podcastUrl,
				UUID.randomUUID().toString(),
				startTime,
				startTime
			)

			JsonListConverter.database?.eventDao()?.insertSession(sess)

			callback(sess.sessionId)
		}
	}
}
