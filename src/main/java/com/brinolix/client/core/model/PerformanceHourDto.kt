/*
 * Per-hour trade, win and loss counts, with net profit held as a String.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceHourDto(
    val hour: Int,
    val trades: Int,
    val wins: Int,
    val losses: Int,
    val netProfit: String,
)
