package com.welredor.android.classificationmodels

import clm.ClmActivations
import clm.ClmActivationsSource
import clm.ClmCohortsSource
import on.c_2
import on.k_2

/**
 * Stands in when CLM is off: each flow emits one empty value and completes.
 */
class NoOpClmProvider : ClmCohortsSource, ClmActivationsSource {
    override fun observe(): c_2<List<String>> = k_2<List<String>> {
        emit(emptyList())
    }

    override fun observeActivations(): c_2<ClmActivations> = k_2<ClmActivations> {
        emit(ClmActivations(emptyList(), emptyList()))
    }
}
