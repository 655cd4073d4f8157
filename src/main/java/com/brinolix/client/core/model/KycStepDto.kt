package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Un paso del flujo de verificación. */
@Serializable
data class KycStepDto(
    val key: KycStepKey,
    val status: KycStepStatus,
    val required: Boolean,
    val level: VerificationLevel,
)
