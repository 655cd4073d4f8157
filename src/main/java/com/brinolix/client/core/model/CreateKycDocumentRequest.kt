/*
 * Serializable request tying a file ID to a KYC document type and side.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateKycDocumentRequest(
    val type: KycDocumentType,
    val side: DocumentSide,
    val fileId: String,
)
