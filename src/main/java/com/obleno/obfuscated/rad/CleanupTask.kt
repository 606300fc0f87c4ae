/*
 * Opens or tears down the database shared through JsonListConverter.database, so calls alternate.
 * With no database open, it builds and stores a Room database. With one open, it deletes all
 * events and sessions, closes it and clears the reference.
 */
package com.obleno.obfuscated.rad

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.obleno.core.podcast.internal.rad.db.RadEventDatabase
import kotlinx.coroutines.CoroutineScope
import store.JsonListConverter

/**
 * Opens the RAD event database when none is open; otherwise clears and closes the open one.
 */
internal class CleanupTask(private val context: Context) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		val db = JsonListConverter.database

		if (db == null) {
			val builder = Room.databaseBuilder(context, RadEventDatabase::class.java, "obleno-rad-database.db")
			builder.allowMainThreadQueries()
			builder.fallbackToDestructiveMigration()
			builder.setJournalMode(RoomDatabase.JournalMode.TRUNCATE)

			JsonListConverter.database = builder.build()
		} else {
			db.eventDao().deleteAllEvents()
			db.eventDao().deleteAllSessions()
			db.close()
			// Once the reference is null, tasks that reach the database through
			// JsonListConverter.database with safe calls skip their work until the next call
			// reopens it.
			JsonListConverter.database = null
		}
	}
}
