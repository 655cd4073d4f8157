package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.domain.QuoteSegment
import com.brinolix.client.feature.trade.domain.QuoteTab

/**
 * Bundle of callbacks wired into the quotes view. Kept in one
 * holder so the caller passes a single value.
 */
class QuotesActions(
    val onSelectTab: (QuoteTab) -> Unit,
    val onSelectChip: (chip: String?) -> Unit,
    val onOpenSearch: () -> Unit,
    val onQuery: (String) -> Unit,
    val onCloseSearch: () -> Unit,
    val onOpenInstrument: (symbol: String) -> Unit,
    val onTrade: (symbol: String, direction: OrderSide) -> Unit,
    val onToggleFavorite: (symbol: String) -> Unit,
    val onRetry: () -> Unit,
    val onOpenDiscover: () -> Unit,
    val onSignIn: () -> Unit,
    /** Reports the index of the first visible row. */
    val onFirstVisibleRow: (Int) -> Unit,
    /** Opens the per-row menu for the row's instrument. */
    val onOpenRowMenu: (String) -> Unit,
    /** Selects a quote segment. */
    val onSelectSegment: (QuoteSegment) -> Unit = {},
    /** Toggles showing all markets. */
    val onShowAllMarkets: (Boolean) -> Unit = {},
)
