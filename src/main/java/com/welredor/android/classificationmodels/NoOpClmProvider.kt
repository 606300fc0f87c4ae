/*
 * Supplies empty CLM data: each flow emits exactly one empty value and then completes, so
 * collectors get a single empty result instead of waiting.
 */
package com.welredor.android.classificationmodels

import clm.ClmActivations
import clm.ClmActivationsSource
import clm.ClmCohortsSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class NoOpClmProvider : ClmCohortsSource, ClmActivationsSource {
    override fun observe(): Flow<List<String>> = flow<List<String>> {
        emit(emptyList())
    }

    override fun observeActivations(): Flow<ClmActivations> = flow<ClmActivations> {
        emit(ClmActivations(emptyList(), emptyList()))
    }
}
