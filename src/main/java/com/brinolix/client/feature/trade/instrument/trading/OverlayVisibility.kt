package com.brinolix.client.feature.trade.instrument.trading

/** Switches for the trading layer. */
data class OverlayVisibility(
    val positions: Boolean = true,
    val pendingOrders: Boolean = true,
    val alerts: Boolean = true,
    val markers: Boolean = true,
    /** Hides the trading overlays. */
    val tradingHidden: Boolean = false,
)
