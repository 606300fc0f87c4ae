package com.obleno.mercury.plugin.internal.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The Mercury plugin's store of events not uploaded yet (implemented by MercuryEventDatabase_Impl).
 */
@Database(entities = [MercuryEvent::class], version = 1, exportSchema = false)
abstract class MercuryEventDatabase : RoomDatabase() {
    abstract fun mercuryEventDao(): MercuryEventDao

    companion object {
        /** The one open database of the process, set by whoever opens it first. */
        @Volatile
        var instance: MercuryEventDatabase? = null
    }
}
