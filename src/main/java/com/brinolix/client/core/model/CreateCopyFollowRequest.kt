/*
 * Serializable request payload: masterId, tradingAccountId and mode are required, and the optional
 * limits default to null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * All limits except maxOpenTrades are held as strings.
 */
@Serializable
data class CreateCopyFollowRequest(
    val masterId: String,
    val tradingAccountId: String,
    val mode: String,
    val modeValue: String? = null,
    val maxLot: String? = null,
    val maxOpenTrades: Int? = null,
    val maxDrawdownPercent: String? = null
)
