/*
 * Closed set of review states a KYC document can hold.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class KycDocumentStatus {
    PENDING, APPROVED, REJECTED,
}
