/*
 * Turns a flow of symbol-keyed quote maps into a flow of one nullable quote by wrapping each
 * downstream collector in MapQuoteCollector.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.QuoteDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Picks this instrument's quote out of each emitted quote map.
internal class MappedQuoteFlow(
    private val upstream: Flow<Map<String, QuoteDto>>,
    private val vm: InstrumentViewModel,
) : Flow<QuoteDto?> {
    override suspend fun collect(collector: FlowCollector<QuoteDto?>) {
        // Each collect call starts its own upstream collection, so every collector gets its own
        // subscription.
        upstream.collect(MapQuoteCollector(collector, vm))
    }
}
