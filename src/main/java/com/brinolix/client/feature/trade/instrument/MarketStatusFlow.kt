/*
 * Exposes a flow of next close times derived from a flow of detail pairs.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.InstrumentDetailDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MarketStatusFlow(
    private val upstream: Flow<Pair<InstrumentDetailDto?, *>>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each upstream pair yields exactly one downstream value, null included, so nothing is
        // filtered out.
        upstream.collect(MarketStatusCollector(collector))
    }
}
