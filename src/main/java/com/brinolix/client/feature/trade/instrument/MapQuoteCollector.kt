/*
 * Adapts a collector of single quotes so it can consume a stream of quote maps keyed by symbol.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.QuoteDto
import kotlinx.coroutines.flow.FlowCollector

internal class MapQuoteCollector(
    private val downstream: FlowCollector<QuoteDto?>,
    private val vm: InstrumentViewModel,
) : FlowCollector<Map<String, QuoteDto>> {
    /**
     * Reads vm.symbol on every emission. A missing key emits null downstream rather than skipping
     * the emission.
     */
    override suspend fun emit(value: Map<String, QuoteDto>) = downstream.emit(value[vm.symbol])
}
