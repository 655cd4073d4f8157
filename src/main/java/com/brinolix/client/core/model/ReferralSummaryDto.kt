/*
 * Holds one serializable referral summary: the code and share link, referred and funded counts,
 * program terms, payout flags, and nested stats and earnings objects.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Every field after fundedCount has a default, so kotlinx.serialization can decode input that
 * omits those fields, while code, link and both counts must be present.
 */
@Serializable
data class ReferralSummaryDto(
    val code: String,
    val link: String,
    val referredCount: Int,
    val fundedCount: Int,
    val qrLink: String? = null,
    val isPartner: Boolean = false,
    val programActive: Boolean = true,
    val commissionPerLot: String = "0",
    val minPayout: String = "0",
    val holdDays: Int = 0,
    val requireVerified: Boolean = false,
    val requireFunded: Boolean = false,
    val canPayout: Boolean = false,
    val stats: ReferralStatsDto = ReferralStatsDto(),
    val earnings: ReferralEarningsDto = ReferralEarningsDto(),
)
