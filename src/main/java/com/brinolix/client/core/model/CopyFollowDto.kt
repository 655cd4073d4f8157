/*
 * Holds one copy-follow record for kotlinx.serialization, keeping lot, percent and money amounts
 * as strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Fields without defaults must appear in decoded input or decoding fails; absent fields with
 * defaults take their default, so a missing feePaid reads "0.00".
 */
@Serializable
data class CopyFollowDto(
    val id: String,
    val masterId: String,
    val masterName: String,
    val accountId: String,
    val accountNumber: Long,
    val mode: String,
    val modeValue: String? = null,
    val maxLot: String? = null,
    val maxOpenTrades: Int? = null,
    val maxDrawdownPercent: String? = null,
    val symbols: List<String> = emptyList(),
    val status: String,
    val stopReason: String? = null,
    val sharePercent: String,
    val startedAt: String = "",
    val openCopies: Int = 0,
    val feePaid: String = "0.00",
    val lossCarry: String = "0.00",
    val currency: String = ""
)
