package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.OpenTradesSort

/** Aggregated state of the Trades tab. */
data class TradesUiState(
    val synced: Boolean = false,
    val positions: List<PositionItem> = emptyList(),
    val orders: List<OrderItem> = emptyList(),
    val sort: OpenTradesSort = OpenTradesSort.OPEN_TIME,
    /** Ids of the expanded items. */
    val expanded: Set<String> = emptySet(),
)
