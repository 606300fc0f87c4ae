package yh

import com.welredor.android.debug.Identification
import java.util.Date

/** Where the SDK reports what it does, for its debug history. */
interface DebugActionApi {
    suspend fun onEventsTracked(events: ArrayList<TrackedAction>)

    suspend fun onEventsPublished(events: ArrayList<PublishedEvent>)

    suspend fun onUserEvent(properties: List<String>, name: String)

    suspend fun onSessionEvent(sessionId: String, sdk: String, uncertainty: Int?, userInfo: UserInfo)

    suspend fun onIdentification(identityType: String, identity: String, tag: Int?, date: Date, error: Identification.InsertionResult)

    suspend fun onEventsRemoved(eventIds: List<String>)
}
