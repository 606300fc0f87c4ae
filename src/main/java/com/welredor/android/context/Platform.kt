package com.welredor.android.context

/** The platform an SDK error was reported from. */
enum class Platform {
    ANDROID
}
