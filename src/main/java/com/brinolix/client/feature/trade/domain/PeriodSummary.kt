package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal

/** Суммарный результат за период: валовый, издержки и чистый. */
data class PeriodSummary(
    val gross: BigDecimal,
    val costs: BigDecimal,
    val net: BigDecimal,
)
