package clm

import kotlinx.coroutines.flow.Flow

/** The cohorts the classification models put the user in. */
interface ClmCohortsSource {
    fun observe(): Flow<List<String>>
}
