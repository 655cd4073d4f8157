/*
 * Serializable snapshot of one account's money and margin figures, with every amount kept as a
 * string.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs each one present; only marginLevel accepts null.
 */
@Serializable
data class AccountSummaryDto(
    val accountId: String,
    val currency: String,
    val balance: String,
    val credit: String,
    val equity: String,
    val margin: String,
    val freeMargin: String,
    val marginLevel: String?,
    val floatingPnl: String,
    val openPositions: Int,
    val pendingOrders: Int,
    val updatedAt: String
)
