package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.OpenTradesSort

/**
 * Bundle of callbacks for the Pro Trade tab. Every CTA of the screen is
 * one of these lambdas, so the composable needs no navigation types.
 */
class ProTradeActions(
    val onOpenPosition: (positionId: String) -> Unit,
    val onOpenOrder: (orderId: String) -> Unit,
    val onChart: (symbol: String) -> Unit,
    val onNewOrder: (symbol: String) -> Unit,
    val onSort: (OpenTradesSort) -> Unit,
    val onCloseAll: () -> Unit,
    val onSwipeClosePosition: (positionId: String) -> Unit,
    val onSwipeCancelOrder: (orderId: String) -> Unit,
    val onShowQuotes: () -> Unit,
    val onOpenDiscover: () -> Unit,
    val onSignIn: () -> Unit,
    /** Opens the account switcher. */
    val onOpenSwitcher: () -> Unit,
    /** Toggles the expanded state of the item with the given key. */
    val onToggleExpanded: (subjectKey: String) -> Unit = {},
    /** Starts creating a demo account. */
    val onCreateDemoAccount: () -> Unit = {},
    /** Opens a real account; null when not available. */
    val onOpenRealAccount: (() -> Unit)? = null,
)
