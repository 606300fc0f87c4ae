package com.welredor.android.classificationmodels

import com.welredor.android.config.api.model.SdkConfiguration
import on.d_2

class ClmTimeoutEmitter(private val downstream: d_2<Long>) :
    d_2<Any?> {
    override suspend fun emit(value: Any?) {
        // Only the CLM timeout is forwarded; the rest of the configuration is dropped.
        val config = (value as SdkConfiguration).clm
        downstream.emit(config.clmTimeoutMilliseconds)
    }
}
