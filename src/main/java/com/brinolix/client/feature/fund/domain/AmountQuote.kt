package com.brinolix.client.feature.fund.domain

import java.math.BigDecimal

/** net = funding amount minus method fee. */
data class AmountQuote(
    val amount: BigDecimal,
    val fee: BigDecimal,
    val net: BigDecimal,
)
