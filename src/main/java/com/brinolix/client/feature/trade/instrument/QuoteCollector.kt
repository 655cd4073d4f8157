/*
 * Collects nullable quotes and passes only the present ones to the view model's quote handler.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.QuoteDto
import kotlinx.coroutines.flow.FlowCollector

// Hands each non-null quote for this instrument to the view model.
internal class QuoteCollector(private val vm: InstrumentViewModel) : FlowCollector<QuoteDto?> {
    override suspend fun emit(value: QuoteDto?) {
        // A null quote returns early, so onQuote is never called with null.
        val q = value ?: return
        vm.onQuote(q)
    }
}
