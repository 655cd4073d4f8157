/*
 * Holds a referral earnings summary as string amounts by period and payout state, defaulting to
 * zero in USD.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * The defaults let kotlinx.serialization decode payloads that omit any of these fields.
 */
@Serializable
data class ReferralEarningsDto(
    val currency: String = "USD",
    val today: String = "0",
    val thisMonth: String = "0",
    val total: String = "0",
    val available: String = "0",
    val pending: String = "0",
    val held: String = "0",
    val paid: String = "0",
)
