/*
 * Declares the Retrofit service for the KYC profile. profile reads it, personal details are
 * patched in part, and address, financial and tax sections are replaced whole by PUT. The
 * appropriateness questionnaire is fetched, submitted and acknowledged, documents are added or
 * removed, and submit sends the profile. Most writes return the full KycProfileDto, so callers can
 * refresh from the response. Since submit takes no body, sections and documents must be saved
 * before it is called.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.AppropriatenessResultDto
import com.brinolix.client.core.model.AppropriatenessTestDto
import com.brinolix.client.core.model.CreateKycDocumentRequest
import com.brinolix.client.core.model.KycAddressDto
import com.brinolix.client.core.model.KycDocumentDto
import com.brinolix.client.core.model.KycFinancialDto
import com.brinolix.client.core.model.KycProfileDto
import com.brinolix.client.core.model.KycTaxDto
import com.brinolix.client.core.model.SubmitAppropriatenessRequest
import com.brinolix.client.core.model.UpdateKycPersonalRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

// ---------------------------------------------------------------------------
// KYC — mounted at `/kyc/*`.
// ---------------------------------------------------------------------------
interface KycApi {

    /** The current KYC profile. */
    @GET("kyc")
    suspend fun profile(): KycProfileDto

    /** Personal details — a partial update. */
    @PATCH("kyc/personal")
    suspend fun updatePersonal(@Body body: UpdateKycPersonalRequest): KycProfileDto

    /** Current address — replaces the whole section. */
    @PUT("kyc/address")
    suspend fun updateAddress(@Body body: KycAddressDto): KycProfileDto

    /** Financial profile — replaces the whole section. */
    @PUT("kyc/financial")
    suspend fun updateFinancial(@Body body: KycFinancialDto): KycProfileDto

    /** Tax residency — replaces the whole section. */
    @PUT("kyc/tax")
    suspend fun updateTax(@Body body: KycTaxDto): KycProfileDto

    /** The appropriateness questionnaire. */
    @GET("kyc/appropriateness")
    suspend fun appropriatenessTest(): AppropriatenessTestDto

    /** Submits the questionnaire and returns the result. */
    @POST("kyc/appropriateness")
    suspend fun submitAppropriateness(@Body body: SubmitAppropriatenessRequest): AppropriatenessResultDto

    /** Records the appropriateness acknowledgement. */
    @POST("kyc/appropriateness/acknowledge")
    suspend fun acknowledgeAppropriateness(): KycProfileDto

    /**
     * Returns all documents in one list, with no paging.
     */
    @GET("kyc/documents")
    suspend fun documents(): List<KycDocumentDto>

    /**
     * Returns the created document, whose id deleteDocument needs.
     */
    @POST("kyc/documents")
    suspend fun addDocument(@Body body: CreateKycDocumentRequest): KycDocumentDto

    /**
     * Returns Unit, so success shows only as no exception.
     */
    @DELETE("kyc/documents/{id}")
    suspend fun deleteDocument(@Path("id") id: String)

    /**
     * Returns the profile as it stands after submission.
     */
    @POST("kyc/submit")
    suspend fun submit(): KycProfileDto
}
