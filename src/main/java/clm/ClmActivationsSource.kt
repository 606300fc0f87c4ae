package clm

import kotlinx.coroutines.flow.Flow

/** The activations the classification models give the user. */
interface ClmActivationsSource {
    fun observeActivations(): Flow<ClmActivations>
}
