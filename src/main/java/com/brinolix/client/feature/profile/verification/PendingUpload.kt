package com.brinolix.client.feature.profile.verification

import com.brinolix.client.core.model.DocumentSide
import com.brinolix.client.core.model.KycDocumentType

/** The document type and side chosen for an upload. */
data class PendingUpload(
    val type: KycDocumentType,
    val side: DocumentSide,
)
