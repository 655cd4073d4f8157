/*
 * Subscribes to quotes for one symbol and hands the resulting flow to a QuoteCollector, suspending
 * while collection runs.
 */
package com.brinolix.client.feature.trade.order

internal suspend fun observeQuotes(viewModel: NewOrderViewModel, symbol: String) {
    viewModel.quotes.watch(setOf(symbol))
        .collect(QuoteCollector(symbol, viewModel))
}
