/*
 * Collecting this flow starts a new collection of the upstream state flow, passing each state
 * through RiskSizeKeyCollector with the given view model; nothing runs before collect.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.feature.trade.domain.RiskSizeKey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each state to its risk-size key. */
internal class RiskSizeKeyFlow(private val upstream: Flow<NewOrderUiState>,
    private val viewModel: NewOrderViewModel,) : Flow<RiskSizeKey?> {
    override suspend fun collect(collector: FlowCollector<RiskSizeKey?>) {
        upstream.collect(RiskSizeKeyCollector(collector, viewModel))
    }
}
