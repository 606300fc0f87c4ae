package nh

import kotlinx.coroutines.flow.Flow

/** Per ad server, the activations the user is in. */
interface ActivationsProvider {
    fun activations(): Flow<Map<String, List<String>>>
}
