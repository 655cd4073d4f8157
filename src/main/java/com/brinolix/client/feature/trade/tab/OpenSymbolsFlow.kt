/*
 * Reduces each quote map emitted upstream to a HashSet of symbols whose market is open, emitting
 * once per map, even when no market is open.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.QuoteDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class OpenSymbolsFlow(private val upstream: Flow<Map<String, QuoteDto>>) :
    Flow<HashSet<String>> {

    override suspend fun collect(collector: FlowCollector<HashSet<String>>) {
        upstream.collect(Collector(collector))
    }

    private class Collector(private val downstream: FlowCollector<HashSet<String>>) :
        FlowCollector<Map<String, QuoteDto>> {
        override suspend fun emit(value: Map<String, QuoteDto>) {
            // Symbols of the quotes whose market is currently open
            val open = value.values.filter { it.marketOpen }.mapTo(HashSet()) { it.symbol }
            // Symbols come from the quote values, not the map keys, so duplicate symbols collapse.
            downstream.emit(open)
        }
    }

}
