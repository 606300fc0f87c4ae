package com.welredor.android.classificationmodels

import clm.ClmActivations
import clm.ClmActivationsSource
import clm.ClmCohortsSource
import com.welredor.android.classificationmodels.api.ClmApi
import com.welredor.android.classificationmodels.api.model.ClmResponse
import com.welredor.android.engine.model.QueryState
import io.reactivex.Observable
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.rx2.asFlow
import wh.ConfigProvider

/**
 * Asks the classification models for the user's cohorts and activations whenever the user's
 * segments (settled for the configured time) or the user change.
 */
class ClmProvider(
    val api: ClmApi,
    configProvider: ConfigProvider,
    queryStates: Observable<Map<String, QueryState>>,
    userIds: Observable<String>,
) : ClmCohortsSource, ClmActivationsSource {
    @OptIn(ExperimentalCoroutinesApi::class)
    private val responses: Flow<ClmResponse> =
        ClmProviderSpecialInlinedMapClosure(configProvider.configuration().asFlow())
            .transformLatest(ClmProviderSpecialInlinedFlatMapLatestClosure(queryStates, userIds, this))
            .map { it as ClmResponse }

    override fun observe(): Flow<List<String>> = responses.map { it.cohorts }

    override fun observeActivations(): Flow<ClmActivations> = responses.map { ClmActivations(it.dfp, it.appnexus) }
}
