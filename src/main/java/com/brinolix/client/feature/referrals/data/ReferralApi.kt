/*
 * Declares the suspending Retrofit endpoints for the signed-in user's referral program, partner
 * application, share settings and copy trading, with paths relative to the Retrofit base URL.
 * Retrofit generates the implementation, and each call runs one HTTP request and turns the
 * response body into the declared DTO or list. The commission, friend and payout lists are fetched
 * page by page through page and pageSize query parameters and come back wrapped in Paginated.
 */
package com.brinolix.client.feature.referrals.data

import com.brinolix.client.core.model.ApplyCopyMasterRequest
import com.brinolix.client.core.model.CopyFollowDto
import com.brinolix.client.core.model.CopyMasterCardDto
import com.brinolix.client.core.model.CreateCopyFollowRequest
import com.brinolix.client.core.model.MyCopyMasterDto
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.PartnerApplicationDto
import com.brinolix.client.core.model.PartnerApplicationRequest
import com.brinolix.client.core.model.PartnerApplicationStateDto
import com.brinolix.client.core.model.ReferralCommissionItemDto
import com.brinolix.client.core.model.ReferralFriendDto
import com.brinolix.client.core.model.ReferralPayoutDto
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.core.model.ShareSettingsDto
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.UpdateCopyFollowRequest
import com.brinolix.client.core.model.UpdateShareSettingsRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ReferralApi {
    @GET("me/referral")
    suspend fun summary(): ReferralSummaryDto

    /**
     * Retrofit leaves a query parameter out of the URL when its value is null, so status and
     * source only filter when a caller passes them, while page and pageSize are always sent.
     */
    @GET("me/referral/commissions")
    suspend fun commissions(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("status") status: String? = null,
        @Query("source") source: String? = null,
    ): Paginated<ReferralCommissionItemDto>

    @GET("me/referral/friends")
    suspend fun friends(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): Paginated<ReferralFriendDto>

    @GET("me/referral/payouts")
    suspend fun payouts(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): Paginated<ReferralPayoutDto>

    /**
     * No body is sent; the only input is the caller-supplied Idempotency-Key header, so a retry of
     * the same payout should reuse its key.
     */
    @POST("me/referral/payouts")
    suspend fun createPayout(
        @Header("Idempotency-Key") idempotencyKey: String,
    ): ReferralPayoutDto

    @GET("me/partner-application")
    suspend fun partnerApplication(): PartnerApplicationStateDto

    @POST("me/partner-application")
    suspend fun applyAsPartner(@Body body: PartnerApplicationRequest): PartnerApplicationDto

    /**
     * Called without an argument, the request carries type=REAL; passing another value queries the
     * same endpoint with that type.
     */
    @GET("trading-accounts")
    suspend fun realAccounts(@Query("type") type: String = "REAL"): List<TradingAccountDto>

    @GET("me/share")
    suspend fun share(): ShareSettingsDto

    @PUT("me/share")
    suspend fun updateShare(@Body request: UpdateShareSettingsRequest): ShareSettingsDto

    @GET("copy/masters")
    suspend fun copyMasters(): List<CopyMasterCardDto>

    @GET("me/copy/follows")
    suspend fun copyFollows(): List<CopyFollowDto>

    @POST("me/copy/follows")
    suspend fun followMaster(@Body request: CreateCopyFollowRequest): CopyFollowDto

    /**
     * The id fills the {id} path segment, which Retrofit URL-encodes by default.
     */
    @PATCH("me/copy/follows/{id}")
    suspend fun updateCopyFollow(
        @Path("id") id: String,
        @Body request: UpdateCopyFollowRequest,
    ): CopyFollowDto

    /**
     * This DELETE still expects a response body, which is read into a CopyFollowDto.
     */
    @DELETE("me/copy/follows/{id}")
    suspend fun stopCopyFollow(@Path("id") id: String): CopyFollowDto

    @GET("me/copy/master")
    suspend fun copyMaster(): MyCopyMasterDto

    @POST("me/copy/master")
    suspend fun applyCopyMaster(@Body request: ApplyCopyMasterRequest): MyCopyMasterDto
}
