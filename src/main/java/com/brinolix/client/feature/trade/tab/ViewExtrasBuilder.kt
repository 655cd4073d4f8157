/*
 * Packs sort, page, quote segment, focus value and the expanded set into one ViewExtras, passing
 * them in the same order.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.OpenTradesSort
import com.brinolix.client.feature.trade.domain.QuoteSegment

private fun buildViewExtras(
    sort: OpenTradesSort,
    page: TradePage,
    segment: QuoteSegment,
    focus: Int,
    expanded: Set<String>,
): TradeViewModel.ViewExtras =
    TradeViewModel.ViewExtras(sort, page, segment, focus, expanded)
