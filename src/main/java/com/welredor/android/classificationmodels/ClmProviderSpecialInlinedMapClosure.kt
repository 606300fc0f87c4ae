/*
 * Maps each upstream value, via ClmTimeoutEmitter, to the CLM timeout in milliseconds read from an
 * SdkConfiguration.
 */
package com.welredor.android.classificationmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClmProviderSpecialInlinedMapClosure(private val upstream: Flow<*>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(ClmTimeoutEmitter(collector))
    }
}
