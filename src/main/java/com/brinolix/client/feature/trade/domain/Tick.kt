package com.brinolix.client.feature.trade.domain

/**
 * One bid/ask sample in a symbol's rolling tick window, stamped with [timeMs].
 */
data class Tick(val timeMs: Long, val bid: Double, val ask: Double)
