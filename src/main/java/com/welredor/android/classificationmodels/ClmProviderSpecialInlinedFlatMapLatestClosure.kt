/*
 * Builds the segment-request pipeline for a given timeout. Mapped query states are deduplicated
 * and debounced, and user ids are deduplicated. Both are then combined, and each combined value
 * goes to ClmResponseEmitter, which forwards replies to the caller's collector.
 */
package com.welredor.android.classificationmodels

import io.reactivex.Observable
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.rx2.asFlow

class ClmProviderSpecialInlinedFlatMapLatestClosure(
    private val queryStatesObservable: Observable<*>,
    private val userIdProvider: Observable<*>,
    private val provider: ClmProvider
) : suspend (FlowCollector<Any?>, Long) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, timeoutMillis: Long) {
        val queryStates = ClmProviderClmResponseLambdaInlinedMapClosure3x1(queryStatesObservable.asFlow())
            .distinctUntilChanged()
            .debounce(timeoutMillis)
        val userIds = userIdProvider.asFlow().distinctUntilChanged()
        val combined = combine(queryStates, userIds, ClmProviderClmResponseClosure2x2())

        combined.collect(ClmResponseEmitter(collector, provider))
    }
}
