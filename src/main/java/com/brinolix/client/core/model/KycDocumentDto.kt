/*
 * Serializable record of one KYC document, tying its type, side and review status to an uploaded
 * file, with timestamps kept as plain strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class KycDocumentDto(
    val id: String,
    val type: KycDocumentType,
    val side: DocumentSide,
    val status: KycDocumentStatus,
    val fileId: String,
    val fileName: String,
    val rejectionReason: KycRejectionReason?,
    val rejectionNote: String?,
    val uploadedAt: String,
    val reviewedAt: String?,
)
