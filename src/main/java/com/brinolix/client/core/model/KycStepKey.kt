/*
 * Serializable enum naming the eight KYC steps, used as the key of each KycStepDto.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Identificadores de paso de la verificación KYC.
 */
@Serializable
enum class KycStepKey {
    PERSONAL, ADDRESS, FINANCIAL, TAX, APPROPRIATENESS,
    IDENTITY_DOCUMENT, ADDRESS_DOCUMENT, SELFIE,
}
