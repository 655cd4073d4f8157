package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal

/**
 * One level's displayed projection while being typed.
 *
 * @param pips pips from the current price.
 * @param money projected money; null when it is not known.
 */
data class LevelEstimate(
    val pips: BigDecimal,
    val money: BigDecimal?,
)
