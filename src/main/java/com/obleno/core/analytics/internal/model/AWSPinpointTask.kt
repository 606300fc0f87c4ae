package com.obleno.core.analytics.internal.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One batch of analytics events waiting for its upload worker, found by the worker's uuid.
 */
@Entity(tableName = "AWSPinpointTask")
data class AWSPinpointTask(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "key")
    val key: Int = 0,
    @ColumnInfo(name = "uuid")
    val workUUID: String,
    @ColumnInfo(name = "payload")
    val eventsPb: String?
)
