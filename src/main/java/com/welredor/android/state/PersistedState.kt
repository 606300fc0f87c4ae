package com.welredor.android.state

import com.welredor.android.engine.model.QueryState.StateSyncQueryState

/**
 * The query states of a user as last sent to the SDK server, with the offset they were sent at; a
 * new one is kept after every send (state.rx.StateSaveRunnable).
 */
class PersistedState(
    @JvmField val userId: String,
    @JvmField val offset: Long,
    @JvmField val queryState: Map<String, StateSyncQueryState>,
)
