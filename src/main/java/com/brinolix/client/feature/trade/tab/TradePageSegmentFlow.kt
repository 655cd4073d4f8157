/*
 * Exposes a page flow as a segment flow; each collect call collects the upstream pages through a
 * new mapping collector.
 */
package com.brinolix.client.feature.trade.tab

import kotlinx.coroutines.flow.Flow

internal fun Flow<TradePage>.toTradeSegmentFlow(): Flow<TradeSegment> = object : Flow<TradeSegment> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<TradeSegment>) {
        this@toTradeSegmentFlow.collect(TradePageToSegmentCollector(collector))
    }
}
