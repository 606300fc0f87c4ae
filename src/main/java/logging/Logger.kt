package logging

import android.util.Log

/** The SDK's log, under one tag; messages are built only when written. */
class Logger(private val tag: String = "Welredor") {
    fun d(message: () -> String) {
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, message())
    }

    fun debug(t: Throwable? = null, message: () -> String) {
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, message(), t)
    }

    fun error(t: Throwable? = null, message: () -> String) {
        Log.e(tag, message(), t)
    }
}
