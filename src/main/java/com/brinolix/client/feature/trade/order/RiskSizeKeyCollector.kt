/*
 * Derives a risk-size key from each order state with the view model's riskKeyOf and passes it,
 * null included, to the downstream collector.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.feature.trade.domain.RiskSizeKey

import kotlinx.coroutines.flow.FlowCollector

internal class RiskSizeKeyCollector(
    private val downstream: FlowCollector<RiskSizeKey?>,
    private val viewModel: NewOrderViewModel,
) : FlowCollector<NewOrderUiState> {
    override suspend fun emit(value: NewOrderUiState) =
        downstream.emit(viewModel.riskKeyOf(value))
}
