package yh

import java.util.Date

/** One entry of the SDK's debug history. */
interface DebugAction

/** An event the app tracked. */
data class TrackedAction(val name: String, val properties: Map<String, Any?>, val date: Date) : DebugAction

/** An event sent to the SDK server, with the id the server gave it. */
data class PublishedEvent(val id: String, val name: String, val date: Date) : DebugAction

/** A user event (name and its property names). */
data class TrackedEvent(val name: String, val properties: List<String>, val date: Date) : DebugAction

/** A session started by an SDK. */
data class SessionAction(val sdk: String, val sessionId: String, val uncertainty: Int?, val date: Date, val userInfo: UserInfo) : DebugAction

/** Stored events removed (by id). */
data class AliasEvent(val ids: List<String>, val date: Date) : DebugAction

/** Who the user was when a session started. */
data class UserInfo(val userId: String?, val aliases: List<String>)
