package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Represents the full KYC state of an account.
 *
 * @property status The current progression in the KYC approval lifecycle.
 * @property level The identity-verification tier.
 */
@Serializable
data class KycStateDto(
    val status: KycStatus,
    val level: VerificationLevel,
)
