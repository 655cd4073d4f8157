/*
 * Picks the symbols to watch on the quotes segment: a window of up to 150 rows from the search
 * matches, or from the listing when there are none.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.InstrumentListItemDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

// ── Quote symbols: at most 150 rows, starting 20 before the first visible one. Empty unless quotes --
internal fun quoteSymbols(
    segment: Flow<TradeSegment>,
    listing: Flow<TradeViewModel.Listing>,
    searchMatches: Flow<List<InstrumentListItemDto>?>,
    firstVisibleIndex: Flow<Int>,
): Flow<Set<String>> = combine(segment, listing, searchMatches, firstVisibleIndex) { seg, list, matches, start ->
    if (seg != TradeSegment.QUOTES) emptySet()
    else {
        val src = matches ?: list.instruments
        val size = src.size
        // Example: with 400 rows, a first visible index of 10 gives 0, and 390 gives 370, clamped
        // to 250 so the window still holds 150.
        val from = if (size <= 150) 0
                   else (start - 20).coerceIn(0, size - 150)
        src.subList(from, minOf(size, from + 150))
            .mapTo(LinkedHashSet()) { it.symbol }
    }
}
