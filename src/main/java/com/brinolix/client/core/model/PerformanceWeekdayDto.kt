/*
 * Serializable per-weekday tally of trades, wins and losses, with net profit carried as a string.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceWeekdayDto(
    val weekday: Int,
    val trades: Int,
    val wins: Int,
    val losses: Int,
    val netProfit: String
)
