package com.welredor.android.classificationmodels

import on.c_2
import on.d_2

class ClmProviderSpecialInlinedMapClosure(private val upstream: c_2<*>) : c_2<Long> {
    /**
     * Each emission upstream becomes one timeout value downstream, in the same order.
     */
    override suspend fun a(collector: d_2<Long>) {
        upstream.a(ClmTimeoutEmitter(collector))
    }
}
