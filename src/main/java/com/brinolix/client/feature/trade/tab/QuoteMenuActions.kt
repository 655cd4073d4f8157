package com.brinolix.client.feature.trade.tab

/**
 * Bundle of callbacks for the per-instrument quote menu.
 */
class QuoteMenuActions(
    val onSell: (symbol: String) -> Unit,
    val onBuy: (symbol: String) -> Unit,
    val onNewOrder: (symbol: String) -> Unit,
    val onChart: (symbol: String) -> Unit,
    val onInstrumentInfo: (symbol: String) -> Unit,
    val onPriceAlert: (symbol: String) -> Unit,
    val onToggleFavorite: (symbol: String) -> Unit,
)
