package com.obleno.obfuscated.rad

import kotlinx.coroutines.CoroutineScope
import store.JsonListConverter

/**
 * Runs the cleanup tasks for the database: removes flushed events,
 * then the records that are past the retention cutoff.
 */
internal class CleanupOldDataTask : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		// Events locked by a send that never finished are unlocked first, so they are sent again
		// unless the expiry check removes them.
		JsonListConverter.database?.eventDao()?.unlockAllEvents()
		JsonListConverter.database?.apply {
			// Milliseconds become seconds, e.g. 1700000000123 gives 1700000000, the same unit
			// passed with the retention cutoff.
			val currentTimeInSecs = (System.currentTimeMillis() / 1000)

			eventDao().deleteExpiredEvents(
				JsonListConverter.retentionCutoff,
				currentTimeInSecs
			)

			eventDao().deleteExpiredSessions(
				JsonListConverter.retentionCutoff,
				currentTimeInSecs
			)
		}
	}

}
