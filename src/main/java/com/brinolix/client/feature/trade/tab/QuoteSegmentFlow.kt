/*
 * Wraps a string flow as a flow of quote segments; every collect call collects the source anew,
 * converting each string through the supplied companion.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.QuoteSegment
import kotlinx.coroutines.flow.Flow

internal class QuoteSegmentFlow(
    private val source: Flow<String>,
    private val companion: QuoteSegment.Companion,
) : Flow<QuoteSegment> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<QuoteSegment>) {
        source.collect(QuoteSegmentCollector(collector, companion))
    }
}
