package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Reason for a KYC rejection.
 *
 * @property reason One of the preset rejection codes.
 * @property note Optional free-text note; may be null.
 */
@Serializable
data class KycRejectionDto(
    val reason: KycRejectionReason,
    val note: String?,
)
