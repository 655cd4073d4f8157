package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Closed-position summary for the user's history window.
 *
 * All currency amounts are decimal strings.
 * Deposit, withdrawal and balance are optional and default to null.
 */
@Serializable
data class HistorySummaryDto(
    val from: String,
    val to: String,
    val closedPositions: Int,
    val profit: String,
    val commission: String,
    val swap: String,
    val netProfit: String,
    val deposit: String? = null,
    val withdrawal: String? = null,
    val balance: String? = null,
)
