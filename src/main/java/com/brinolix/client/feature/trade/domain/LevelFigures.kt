package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal

/**
 * One level expressed as price, money, pips and percent.
 */
data class LevelFigures(
    val price: BigDecimal,
    val money: BigDecimal?,
    val pips: BigDecimal,
    val percent: BigDecimal,
)
