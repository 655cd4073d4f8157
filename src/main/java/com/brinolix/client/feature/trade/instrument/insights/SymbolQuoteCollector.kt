/*
 * Narrows a stream of symbol-keyed quote maps to the single quote for the view model's symbol and
 * passes it downstream.
 */
package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.core.model.QuoteDto

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards the quote stored under the view model's symbol from each emitted map.
 */
internal class SymbolQuoteCollector(
    private val collector: FlowCollector<QuoteDto?>,
    private val viewModel: InsightsViewModel,
) : FlowCollector<Map<String, QuoteDto?>> {
    override suspend fun emit(value: Map<String, QuoteDto?>) {
        // The symbol is read again on every emission, and a missing key emits null rather than
        // skipping the map.
        collector.emit(value[viewModel.symbol])
    }
}
