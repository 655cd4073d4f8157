/*
 * Derives the instrument list for an active search, recomputed when the instruments, query, page
 * or quote segment change; null means no search list applies.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.feature.trade.domain.InstrumentSearch
import com.brinolix.client.feature.trade.domain.QuoteSegment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

// ── Search matches: popular instruments for a blank query, search results otherwise. Null without a query,
// and on the pro quotes page unless all markets are searched with a non-blank query. ─────
internal fun searchMatches(
    instruments: Flow<List<InstrumentListItemDto>>,
    query: Flow<String?>,
    page: Flow<TradePage>,
    quoteSegment: Flow<QuoteSegment>,
): Flow<List<InstrumentListItemDto>?> = combine(instruments, query, page, quoteSegment) { all, q, current, quoteSeg ->
    if (q != null && (current != TradePage.PRO_QUOTES || (quoteSeg == QuoteSegment.ALL_MARKETS && q.isNotBlank()))) {
        if (q.isBlank()) {
            // A blank query lists only popular instruments, ordered by sortOrder with symbol
            // breaking ties.
            all.filter { it.isPopular }.sortedWith(compareBy({ it.sortOrder }, { it.symbol }))
        } else {
            InstrumentSearch.search(all, q)
        }
    } else {
        // Null also covers a blank query on the pro quotes page, even with all markets selected.
        null
    }
}
