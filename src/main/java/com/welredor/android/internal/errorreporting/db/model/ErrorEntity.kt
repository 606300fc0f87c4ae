package com.welredor.android.internal.errorreporting.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.welredor.android.context.Platform

import java.util.Date

/**
 * Rows are capped per retention window by ErrorDao, and getErrors streams them oldest first by
 * timestamp.
 */
@Entity(tableName = "published_errors")
internal data class ErrorEntity(
    /** Auto generated Id value. */
    @PrimaryKey(autoGenerate = true)
    val id: Long,

    /** Platform the error was reported from. */
    val platform: Platform,

    /** Version of the android-sdk */
    val sdkVersion: String,

    /** Version of the QLRuntime used with the sdk */
    val qlRuntimeVersion: String?,

    /** Version of the Javascript */
    val welredorJavascriptVersion: String?,

    /** Timestamp when the exception occurred */
    val timeStamp: Date,

    /** User Id that's configured, if any. */
    val userId: String?,

    /** The error that occurred. */
    val errorMessage: String?,

    /** The stack trace if it was available. */
    val stackTrace: String?,

    /** Any additional details. */
    val additionDetails: String?,

    /** Information about the host app, if any. */
    val hostApp: HostApp?,

    /** Information about the device, if any. */
    val device: String?,

    /** Whether the error has been published. */
    val isPublished: Boolean
)
