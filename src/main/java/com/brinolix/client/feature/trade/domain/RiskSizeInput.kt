package com.brinolix.client.feature.trade.domain

/**
 * The user's risk-sizing ask: a risk [unit] and its [amountText], plus an optional stop
 * distance in [pipsText].
 *
 * Amounts stay as the text the user typed.
 */
data class RiskSizeInput(
    val enabled: Boolean = false,
    val unit: RiskUnit = RiskUnit.PERCENT_OF_EQUITY,
    val amountText: String = "1",
    val pipsText: String = "",
)
