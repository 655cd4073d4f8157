/*
 * Serializable record of one referral payout; amount stays a string, currency defaults to USD, and
 * transactionId may be null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralPayoutDto(
    val id: String,
    val reference: String,
    val amount: String,
    val currency: String = "USD",
    val commissionCount: Int = 0,
    val transactionId: String? = null,
    val createdAt: String,
)
