package com.brinolix.client.feature.trade.tutorial

import java.math.BigDecimal

/** Observed check state fed back into [PracticeMachine.next] — values, not predicates. */
data class PracticeChecks(
    val lots: BigDecimal? = null,
    val stopLoss: Boolean = false,
    val takeProfit: Boolean = false,
)
