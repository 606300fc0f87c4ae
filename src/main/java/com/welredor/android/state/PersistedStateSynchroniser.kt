package com.welredor.android.state

/** Keeps the user's query states as last sent to the SDK server on the device. */
class PersistedStateSynchroniser(@JvmField val repository: StateRepository<PersistedState>)
