/*
 * Produces, for each provider key in the configured reactions, the list of activation IDs the user
 * currently matches. Four streams feed it: query-state names, CLM cohorts, configuration reactions
 * and CLM activations. The Rx sources are converted to Flows first. The combine emits nothing
 * until all four streams have emitted, and after that every new value from any of them recomputes
 * the whole map.
 */
package com.welredor.android.activations

import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.queryStateNames
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlow
import nh.ActivationsProvider
import clm.ClmActivations
import clm.ClmActivationsSource
import clm.ClmCohortsSource
import wh.ConfigProvider

internal class ActivationsProviderImpl(
    private val configProvider: ConfigProvider,
    private val clmCohortsProvider: ClmCohortsSource,
    private val clmActivationsProvider: ClmActivationsSource,
    private val queryStates: Observable<Map<String, QueryState>>
) : ActivationsProvider {

    override fun activations(): Flow<Map<String, List<String>>> {
        val queryNames = queryStates.asFlow().map { queryStateNames(it) }
        val cohorts = clmCohortsProvider.observe()
        val config = configProvider.configuration().asFlow()
            .map { it.reactions }
        val clmActivations: Flow<ClmActivations> = clmActivationsProvider.observeActivations()
        // Example for "dfp": CLM ids ["1","2"] plus config ["3"], with cohorts ["2"] and query
        // names ["3","9"], gives ["2","3"]. Keys other than dfp and appnexus_adserver use config
        // IDs only.
        val activationsByProviderFlow: Flow<Map<String, List<String>>> =
            combine(
                queryNames,
                cohorts,
                config,
                clmActivations
            ) { queryNamesValue, clmCohorts, configValue, clmActivationsValue ->
                configValue.mapValues {
                    // toInt() normalises the IDs, so "007" becomes "7". A non-numeric ID throws
                    // NumberFormatException inside the combine, which fails the flow.
                    val configActivations = it.value.ids.map { id -> id.toInt().toString() }

                    // Keep only the activations the user currently belongs to
                    when (it.key) {
                        "dfp" -> clmActivationsValue.dfp.plus(configActivations)
                        "appnexus_adserver" -> clmActivationsValue.appnexus.plus(configActivations)
                        else -> configActivations
                    }.intersect(clmCohorts.plus(queryNamesValue).distinct()).toList()
                }
            }
        return activationsByProviderFlow
    }
}
