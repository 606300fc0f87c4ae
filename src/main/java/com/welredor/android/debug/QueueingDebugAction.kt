/*
 * Records tracking callbacks as debug actions in a newest-first in-memory list and publishes a
 * copy of the whole list after each addition. Each callback prepends to actionBuffer, then sends
 * actionBuffer.toList(), so collectors of debugActions get full snapshots rather than single
 * changes.
 */
package com.welredor.android.debug

import java.util.Date
import java.util.Objects
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlin.collections.ArrayDeque
import yh.AliasEvent
import yh.DebugAction
import yh.DebugActionApi
import yh.DebugEventSource
import yh.PublishedEvent
import yh.SessionAction
import yh.TrackedAction
import yh.TrackedEvent
import yh.UserInfo

internal class QueueingDebugAction internal constructor(
    canBufferUpdates: Boolean,
    private val currentTimeFunc: () -> Long
) : DebugActionApi, DebugEventSource {

    /**
     * Index 0 is always the newest action, and nothing here ever trims it, so each snapshot is one
     * item longer than the last.
     */
    private val actionBuffer = ArrayDeque<DebugAction>(0)

    // Keeps up to 500 pending snapshots when buffering is allowed, otherwise only the newest one
    private val channel = if (canBufferUpdates) {
        Channel<List<DebugAction>>(500, BufferOverflow.DROP_OLDEST)
    } else {
        Channel<List<DebugAction>>(onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    /**
     * With receiveAsFlow, several collectors share the channel's elements, so each snapshot goes
     * to only one of them.
     */
    override val debugActions: Flow<List<DebugAction>> = channel.receiveAsFlow()
        .onEach { actions ->
            actions.toList().joinToString("\n")
        }

    override suspend fun onEventsTracked(events: ArrayList<TrackedAction>) {
        // Sends once per event: with the buffer holding [A], events e1 and e2 send [e1, A], then
        // [e2, e1, A]; DROP_OLDEST keeps send from suspending.
        events.forEach {
            Objects.toString(it)
            actionBuffer.addFirst(it)
            channel.send(actionBuffer.toList())
        }
    }

    override suspend fun onEventsPublished(events: ArrayList<PublishedEvent>) {
        events.forEach {
            Objects.toString(it)
            actionBuffer.addFirst(it)
            channel.send(actionBuffer.toList())
        }
    }

    override suspend fun onUserEvent(properties: List<String>, name: String) {
        actionBuffer.addFirst(TrackedEvent(name, properties, Date(currentTimeFunc())))
        channel.send(actionBuffer.toList())
    }

    override suspend fun onSessionEvent(sessionId: String, sdk: String, uncertainty: Int?, userInfo: UserInfo) {
        actionBuffer.addFirst(SessionAction(sdk, sessionId, uncertainty, Date(currentTimeFunc()), userInfo))
        channel.send(actionBuffer.toList())
    }

    override suspend fun onIdentification(identityType: String, identity: String, tag: Int?, date: Date, error: Identification.InsertionResult) {
        // Keeps the caller's date and, separately, the time of recording from currentTimeFunc.
        actionBuffer.addFirst(Identification(identity, identityType, date, tag, Date(currentTimeFunc()), error))
        channel.send(actionBuffer.toList())
    }

    override suspend fun onEventsRemoved(eventIds: List<String>) {
        // Removal is logged as a new entry; earlier entries stay in the buffer.
        actionBuffer.addFirst(AliasEvent(eventIds, Date(currentTimeFunc())))
        channel.send(actionBuffer.toList())
    }

    internal class Marker
}
