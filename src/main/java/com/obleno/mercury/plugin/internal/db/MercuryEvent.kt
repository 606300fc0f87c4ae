package com.obleno.mercury.plugin.internal.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One analytics event waiting to be uploaded to Mercury: its [topic], the serialized event
 * ([payload]) and the serialized client fields that go with it.
 */
@Entity(tableName = "mercury_events")
class MercuryEvent(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val uuid: String,
    val topic: String,
    val payload: ByteArray,
    val clientFields: ByteArray,
)
