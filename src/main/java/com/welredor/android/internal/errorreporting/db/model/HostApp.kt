package com.welredor.android.internal.errorreporting.db.model

/** The app the SDK runs in, as reported with an error. */
data class HostApp(val packageName: String, val versionName: String?)
