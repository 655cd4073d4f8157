/*
 * KYC document kinds, serialized by constant name, so renaming a constant changes its serialized
 * value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class KycDocumentType {
    PASSPORT, NATIONAL_ID, DRIVING_LICENSE, RESIDENCE_PERMIT,
    PROOF_OF_ADDRESS, SELFIE, BANK_STATEMENT, OTHER,
}
