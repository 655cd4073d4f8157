/*
 * Watches a map of quotes keyed by symbol. When the map holds this collector's symbol, it stores
 * that quote and adds a bid/ask tick, stamped with the current wall-clock time, to the state's
 * tick buffer.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.feature.trade.domain.Tick
import com.brinolix.client.feature.trade.domain.TickBuffer

import kotlinx.coroutines.flow.FlowCollector

internal class QuoteCollector(private val symbol: String,
    private val viewModel: NewOrderViewModel,) : FlowCollector<Map<String, QuoteDto>> {
    override suspend fun emit(map: Map<String, QuoteDto>) {
        val q = map[symbol]
        // A map without the symbol leaves the state unchanged.
        if (q != null) {
            viewModel.mutate {
                it.copy(quote = q,
                    ticks = TickBuffer.add(
                        it.ticks,
                        Tick(System.currentTimeMillis(), q.bid, q.ask),
                    ))
            }
        }
    }
}
