package com.brinolix.client.feature.trade.performance

/** Semantic tone for a P&L value. */
enum class PnlTone { PROFIT, LOSS, FLAT, NONE }
