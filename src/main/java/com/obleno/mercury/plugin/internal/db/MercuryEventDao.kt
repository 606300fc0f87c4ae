package com.obleno.mercury.plugin.internal.db

import androidx.room.RoomDatabase

/**
 * Reads and writes the `mercury_events` table (what Room would generate for the plugin's DAO).
 */
class MercuryEventDao(private val db: RoomDatabase) {

    fun insert(vararg events: MercuryEvent) {
        db.runInTransaction {
            val statement = db.compileStatement(
                "INSERT INTO `mercury_events` (`uuid`, `topic`, `payload`, `clientFields`) VALUES (?, ?, ?, ?)"
            )
            for (event in events) {
                statement.bindString(1, event.uuid)
                statement.bindString(2, event.topic)
                statement.bindBlob(3, event.payload)
                statement.bindBlob(4, event.clientFields)
                statement.executeInsert()
            }
        }
    }

    /** The oldest [limit] events. */
    fun getEvents(limit: Int): List<MercuryEvent> {
        val cursor = db.query(
            "SELECT `id`, `uuid`, `topic`, `payload`, `clientFields` FROM `mercury_events` ORDER BY `id` LIMIT ?",
            arrayOf<Any>(limit),
        )
        cursor.use {
            val events = ArrayList<MercuryEvent>(it.count)
            while (it.moveToNext()) {
                events.add(MercuryEvent(it.getLong(0), it.getString(1), it.getString(2), it.getBlob(3), it.getBlob(4)))
            }
            return events
        }
    }

    fun delete(events: List<MercuryEvent>) {
        db.runInTransaction {
            val statement = db.compileStatement("DELETE FROM `mercury_events` WHERE `id` = ?")
            for (event in events) {
                statement.bindLong(1, event.id)
                statement.executeUpdateDelete()
            }
        }
    }
}
