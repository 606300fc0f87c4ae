package yh

import kotlinx.coroutines.flow.Flow

/** The SDK's debug history, newest first, after every change. */
interface DebugEventSource {
    val debugActions: Flow<List<DebugAction>>
}
