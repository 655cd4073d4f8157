/*
 * Holds one day's trade counts and net profit; both date and profit are strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceDayDto(
    val date: String,
    val trades: Int,
    val wins: Int,
    val losses: Int,
    val netProfit: String
)
