/*
 * Wraps the KYC API calls for profile sections, the suitability test, identity documents and final
 * submission, and turns each response into an ApiResult through apiCall. Every call that changes
 * server state then refreshes the cached profile in ProfileRepository, but only on success. The
 * two read calls, profile and appropriatenessTest, leave the cache alone. Adding a document is the
 * one flow that reports through its own DocumentUploadResult, so callers can tell a failed file
 * upload from a rejected attach.
 */
package com.brinolix.client.feature.profile.data

import android.net.Uri
import com.brinolix.client.core.model.AppropriatenessResultDto
import com.brinolix.client.core.model.AppropriatenessTestDto
import com.brinolix.client.core.model.CreateKycDocumentRequest
import com.brinolix.client.core.model.DocumentSide
import com.brinolix.client.core.model.FilePurpose
import com.brinolix.client.core.model.KycAddressDto
import com.brinolix.client.core.model.KycDocumentDto
import com.brinolix.client.core.model.KycDocumentType
import com.brinolix.client.core.model.KycFinancialDto
import com.brinolix.client.core.model.KycProfileDto
import com.brinolix.client.core.model.KycTaxDto
import com.brinolix.client.core.model.SubmitAppropriatenessRequest
import com.brinolix.client.core.model.UpdateKycPersonalRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.KycApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

/**
 * KYC and the suitability assessment. Document uploads are two steps: the
 * file goes up to [FileUploader] first, then its id is passed to the KYC API.
 */
@Singleton
class KycRepository @Inject constructor(
    private val kycApi: KycApi,
    private val fileUploader: FileUploader,
    private val profileRepository: ProfileRepository,
    private val json: Json,
) {
    // ---- profile sections ------------------------------------------------------

    suspend fun profile(): ApiResult<KycProfileDto> = apiCall(json) { kycApi.profile() }

    /**
     * Each section update returns the server's KycProfileDto. When it succeeds, the caller gets it
     * only after the awaited profile refresh has finished.
     */
    suspend fun updatePersonal(request: UpdateKycPersonalRequest): ApiResult<KycProfileDto> =
        apiCall(json) { kycApi.updatePersonal(request) }.alsoRefreshMe()

    suspend fun updateAddress(address: KycAddressDto): ApiResult<KycProfileDto> =
        apiCall(json) { kycApi.updateAddress(address) }.alsoRefreshMe()

    suspend fun updateFinancial(financial: KycFinancialDto): ApiResult<KycProfileDto> =
        apiCall(json) { kycApi.updateFinancial(financial) }.alsoRefreshMe()

    suspend fun updateTax(tax: KycTaxDto): ApiResult<KycProfileDto> =
        apiCall(json) { kycApi.updateTax(tax) }.alsoRefreshMe()

    // ---- suitability -----------------------------------------------------------

    suspend fun appropriatenessTest(): ApiResult<AppropriatenessTestDto> =
        apiCall(json) { kycApi.appropriatenessTest() }

    /**
     * Fetching the test reads only, but submitting answers is a write and refreshes the cached
     * profile on success.
     */
    suspend fun submitAppropriateness(request: SubmitAppropriatenessRequest): ApiResult<AppropriatenessResultDto> =
        apiCall(json) { kycApi.submitAppropriateness(request) }.alsoRefreshMe()

    /** Acknowledges the risk of a failed suitability result. */
    suspend fun acknowledgeAppropriatenessRisk(): ApiResult<KycProfileDto> =
        apiCall(json) { kycApi.acknowledgeAppropriateness() }.alsoRefreshMe()

    // ---- documents -------------------------------------------------------------

    /** Documents, newest upload first. */
    suspend fun documents(): ApiResult<List<KycDocumentDto>> =
        when (val docs = apiCall(json) { kycApi.documents() }) {
            is ApiResult.Success -> ApiResult.Success(docs.data.sortedByDescending { it.uploadedAt })
            is ApiResult.Failure -> docs
        }

    /**
     * Upload the file and attach it as a KYC document. If the file step fails no
     * document is created.
     */
    suspend fun addDocument(
        uri: Uri,
        type: KycDocumentType,
        side: DocumentSide,
    ): DocumentUploadResult {
        // The file must be stored first, because the attach request below needs its id.
        val upload = fileUploader.upload(uri, FilePurpose.KYC_DOCUMENT)
        // Any result other than Uploaded ends the flow before the KYC API is called. After this
        // check, the smart cast makes upload.file reachable below.
        if (upload !is UploadResult.Uploaded) {
            // The whole non-Uploaded result is passed on, so the caller can still see which
            // failure happened.
            return DocumentUploadResult.UploadFailed(upload)
        }
        // The attach step gets its own ApiResult, separate from the upload result.
        val attached = apiCall(json) {
            kycApi.addDocument(
                CreateKycDocumentRequest(type, side, upload.file.id),
            )
        }
        // The three outcomes each map to one case: UploadFailed for step one, Rejected for step
        // two, and Added when both steps succeed.
        return when (attached) {
            is ApiResult.Success -> {
                // Refresh the cached profile after a document is added.
                profileRepository.refreshMe()
                // The refresh above is awaited, so the new document is returned only after the
                // cached profile has been refreshed.
                DocumentUploadResult.Added(attached.data)
            }
            is ApiResult.Failure -> DocumentUploadResult.Rejected(attached)
        }
    }

    /**
     * The trailing Unit makes the lambda yield Unit whatever kycApi.deleteDocument returns, which
     * keeps the type as ApiResult<Unit>.
     */
    suspend fun deleteDocument(id: String): ApiResult<Unit> =
        apiCall(json) { kycApi.deleteDocument(id); Unit }.alsoRefreshMe()

    // ---- submission ------------------------------------------------------------

    /** Submits the KYC application. */
    suspend fun submit(): ApiResult<KycProfileDto> = apiCall(json) { kycApi.submit() }.alsoRefreshMe()

    /** On success, refreshes the cached profile; the result is returned unchanged. */
    private suspend fun <T> ApiResult<T>.alsoRefreshMe(): ApiResult<T> {
        // A Failure skips the refresh. Because refreshMe is suspended and awaited, a Success
        // reaches the caller only once it returns.
        if (this is ApiResult.Success) profileRepository.refreshMe()
        return this
    }
}
