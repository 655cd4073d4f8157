/*
 * Three outcomes of a KYC document upload: the added document, an ApiResult failure, or an
 * UploadResult reason for a failed upload.
 */
package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.model.KycDocumentDto
import com.brinolix.client.core.network.ApiResult

sealed interface DocumentUploadResult {
    data class Added(val document: KycDocumentDto) : DocumentUploadResult
    data class Rejected(val failure: ApiResult.Failure) : DocumentUploadResult
    data class UploadFailed(val reason: UploadResult) : DocumentUploadResult
}
