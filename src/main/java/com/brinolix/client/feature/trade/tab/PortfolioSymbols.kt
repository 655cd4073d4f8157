package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.data.LiveAccount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

// ── Portfolio symbols: positions + orders. Empty unless trades. ─
internal fun portfolioSymbols(segment: Flow<TradeSegment>, live: Flow<LiveAccount?>): Flow<Set<String>> =
    combine(segment, live) { seg, l ->
        if (seg != TradeSegment.TRADES || l == null) emptySet()
        else (l.positions.map { it.symbol } + l.orders.map { it.symbol }).toSet()
    }
