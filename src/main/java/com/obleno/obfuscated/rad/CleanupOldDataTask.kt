package com.obleno.obfuscated.rad

import kotlinx.coroutines.CoroutineScope
import store.JsonListConverter

/**
 * Runs the cleanup tasks for the database: removes flushed events,
 * then the records that are past the retention cutoff.
 */
internal class CleanupOldDataTask : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		// Flushed events go first, so only unflushed rows are left for the expiry check.
		JsonListConverter.database?.eventDao()?.deleteFlushedEvents()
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
