/*
 * Fixed codes for KycRejectionDto.reason; kotlinx.serialization encodes each constant by its name,
 * so renaming one changes the serialized form.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Preset KYC rejection reason codes.
 */
@Serializable
enum class KycRejectionReason {
    DOCUMENT_UNREADABLE,
    DOCUMENT_EXPIRED,
    DOCUMENT_MISMATCH,
    ADDRESS_NOT_MATCHING,
    UNSUPPORTED_DOCUMENT,
    SUSPECTED_FRAUD,
    UNDERAGE,
    RESTRICTED_COUNTRY,
    OTHER,
}
