package com.brinolix.client.feature.trade.tutorial

/** Snapshot the tutorial UI renders. */
data class PracticeState(
    val running: Boolean = false,
    val step: PracticeStep = PracticeStep.INTRO,
    val symbol: String = "EURUSD",
    val baseline: Set<String> = emptySet(),
    val positionId: String? = null,
    val offered: Boolean = false,
    val completed: Boolean = false,
)
