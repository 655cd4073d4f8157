package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.QuoteSegment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

// ── Selection: key, selected chip, page and quote segment together ──────────
internal fun selection(
    key: Flow<String>,
    selectedChip: Flow<String>,
    page: Flow<TradePage>,
    quoteSegment: Flow<QuoteSegment>,
): Flow<TradeViewModel.Selection> = combine(key, selectedChip, page, quoteSegment) { k, chip, current, quoteSeg ->
    TradeViewModel.Selection(k, chip, current, quoteSeg)
}
