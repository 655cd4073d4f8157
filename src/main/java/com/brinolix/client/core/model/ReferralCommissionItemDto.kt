/*
 * Carries one commission entry for kotlinx serialization, with volume, rate, amount and timestamps
 * kept as strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Decoding input may omit source, currency, status, availableAt and paidAt; their defaults fill
 * them.
 */
@Serializable
data class ReferralCommissionItemDto(
    val id: String,
    val source: ReferralCommissionSource = ReferralCommissionSource.REFERRAL,
    val friendName: String,
    val symbol: String,
    val volume: String,
    val rate: String,
    val amount: String,
    val currency: String = "USD",
    val status: ReferralCommissionStatus = ReferralCommissionStatus.ACCRUED,
    val createdAt: String,
    val availableAt: String? = null,
    val paidAt: String? = null,
)
