package com.brinolix.client.feature.trade.tab

/** The handlers the trade screen invokes. */
class TradeScreenActions(
    val quotes: QuotesActions,
    val trades: ProTradeActions,
    val onRetryAccounts: () -> Unit,
    val onDismissRiskAlert: () -> Unit,
    val onOpenSwitcher: () -> Unit,
    /** Switches the quote view mode. */
    val onToggleViewMode: () -> Unit,
    /** Starts a new order without a preselected symbol. */
    val onNewOrderAnySymbol: () -> Unit,
)
