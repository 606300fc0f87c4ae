/*
 * Reads the CLM timeout from each SdkConfiguration value and emits it to the Long collector; any
 * other value type throws ClassCastException.
 */
package com.welredor.android.classificationmodels

import com.welredor.android.config.api.model.SdkConfiguration
import kotlinx.coroutines.flow.FlowCollector

class ClmTimeoutEmitter(private val downstream: FlowCollector<Long>) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val config = (value as SdkConfiguration).clm
        downstream.emit(config.clmTimeoutMilliseconds)
    }
}
