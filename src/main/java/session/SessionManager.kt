package session

import android.content.Context
import com.ad.core.AdSDK
import com.obleno.core.analytics.internal.model.request.Session
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Starts a new analytics session when made. [currentSession] is the session stored by the previous
 * run (null when there is none), [lastSession] the one started now, which is stored in its place.
 */
class SessionManager {
    val currentSession: Session?
    val lastSession: Session

    init {
        val prefs = AdSDK.applicationContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        currentSession = prefs?.getString(KEY_ID, null)?.let { Session(it, startTimestamp = prefs.getString(KEY_START, null)) }
        lastSession = Session(UUID.randomUUID().toString(), startTimestamp = isoTimestamp(Date()))
        prefs?.edit()?.putString(KEY_ID, lastSession.id)?.putString(KEY_START, lastSession.startTimestamp)?.apply()
    }

    companion object {
        private const val PREFS = "obleno_analytics_session"
        private const val KEY_ID = "session_id"
        private const val KEY_START = "session_start"

        /** ISO 8601 in UTC with milliseconds, the form the analytics service takes. */
        fun isoTimestamp(date: Date): String =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }
}
