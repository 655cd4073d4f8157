/*
 * Maps trade pages onto trade segments as a flow collector, passing each mapped value straight to
 * the wrapped collector.
 */
package com.brinolix.client.feature.trade.tab

/** Forwards each trade page as the segment it shows. */
internal class TradePageToSegmentCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<TradeSegment>,
) : kotlinx.coroutines.flow.FlowCollector<TradePage> {
    override suspend fun emit(value: TradePage) {
        val segment = when (value) {
            TradePage.PRO_TRADE -> TradeSegment.TRADES
            TradePage.PRO_QUOTES -> TradeSegment.QUOTES
            // The menu page shares the history segment, so both pages emit HISTORY.
            TradePage.PRO_HISTORY, TradePage.PRO_MENU -> TradeSegment.HISTORY
        }
        collector.emit(segment)
    }
}
