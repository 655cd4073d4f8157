package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal

/** Summary totals for the history views. */
data class HistoryTotals(
    val profit: BigDecimal,
    val deposit: BigDecimal,
    val withdrawal: BigDecimal,
    val swap: BigDecimal,
    val commission: BigDecimal,
    val balance: BigDecimal,
)
