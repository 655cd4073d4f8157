/*
 * Presents a quote-map flow as a flow of one symbol's quote. Each collect subscribes to the source
 * again through a new SymbolQuoteCollector.
 */
package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.core.model.QuoteDto

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SymbolQuoteFlow(
    private val source: Flow<Map<String, QuoteDto?>>,
    private val viewModel: InsightsViewModel,
) : Flow<QuoteDto?> {
    /**
     * Suspends until the source completes, and passes its errors and cancellation straight
     * through.
     */
    override suspend fun collect(collector: FlowCollector<QuoteDto?>) =
        source.collect(SymbolQuoteCollector(collector, viewModel))
}
