/*
 * Maps each incoming list to whether it contains the view model's symbol, which is read again on
 * every emission; an empty list gives false.
 */
package com.brinolix.client.feature.trade.instrument

import kotlinx.coroutines.flow.FlowCollector

internal class FavoriteFlagCollector(
    private val downstream: FlowCollector<Boolean>,
    private val viewModel: InstrumentViewModel,
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        downstream.emit(value.contains(viewModel.symbol))
    }
}
