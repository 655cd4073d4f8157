/*
 * Converts each incoming string with the companion's of function and emits the resulting quote
 * segment downstream, in arrival order.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.QuoteSegment

/** Forwards each string as the quote segment the companion resolves it to. */
internal class QuoteSegmentCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<QuoteSegment>,
    private val companion: QuoteSegment.Companion,
) : kotlinx.coroutines.flow.FlowCollector<String> {
    override suspend fun emit(value: String) {
        collector.emit(companion.of(value))
    }
}
