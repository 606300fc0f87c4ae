package com.welredor.android.classificationmodels

import androidx.activity.j_2
import io.reactivex.p_2
import kotlinx.coroutines.flow.FlowKt__DelayKt
import kotlinx.coroutines.flow.e_2
import kotlinx.coroutines.rx2.b_2
import on.d_2
import on.r

class ClmProviderSpecialInlinedFlatMapLatestClosure(
    private val queryStatesObservable: p_2<*>,
    private val userIdProvider: p_2<*>,
    private val provider: ClmProvider
) : suspend d_2<Any?>.(Long) -> Unit {
    /**
     * The query-state stream is built with the timeout passed in; user ids are combined with it so
     * each new value from either side emits again.
     */
    override suspend fun invoke(collector: d_2<Any?>, timeoutMillis: Long) {
        val queryStates = FlowKt__DelayKt.a(
            j_2.j(ClmProviderClmResponseLambdaInlinedMapClosure3x1(b_2.b(queryStatesObservable))),
            timeoutMillis
        )
        val userIds = j_2.j(b_2.b(userIdProvider))
        val combined = e_2(queryStates, userIds, ClmProviderClmResponseClosure2x2())

        // collecting into an `r` collector is not allowed
        if (collector is r) {
            throw NullPointerException()
        }

        combined.a(ClmResponseEmitter(collector, provider))
    }
}
