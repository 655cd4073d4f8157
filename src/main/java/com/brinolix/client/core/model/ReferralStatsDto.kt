/*
 * Serializable referral counts; every count defaults to zero, so a field missing from the input
 * decodes as 0.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralStatsDto(
    val invited: Int = 0,
    val verified: Int = 0,
    val funded: Int = 0,
    val activeTraders: Int = 0,
)
