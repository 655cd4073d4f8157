/*
 * Serializable categories that tag each file, as held in FileDto.purpose.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class FilePurpose {
    KYC_DOCUMENT, DEPOSIT_PROOF, SUPPORT_ATTACHMENT, CONTENT_IMAGE, LEGAL_DOCUMENT, AVATAR,
}
