package com.welredor.android.internal.errorreporting.api.model

import com.welredor.android.context.Platform
import com.welredor.android.internal.errorreporting.db.model.HostApp
import java.util.Date

/** One SDK error as the errors endpoint takes it. */
data class ErrorReportBody(
    val platform: Platform,
    val androidVersion: String,
    val kotlinVersion: String?,
    val sdkVersion: String?,
    val errorTimestamp: Date,
    val userId: String?,
    val errorMessage: String?,
    val stackTrace: List<String>?,
    val additionalDetails: String?,
    val hostApp: HostApp?,
    val device: String?,
)
