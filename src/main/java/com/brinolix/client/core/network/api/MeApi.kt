/*
 * Declares the signed-in client's own-account calls as a Retrofit interface whose generated
 * implementation maps each suspend method to one HTTP request. Several resources share one path
 * under different verbs, such as avatar, closure and favorites, so the verb alone decides whether
 * a call reads, writes or removes. Methods hold no state, and write calls that return a DTO hand
 * back the server's updated copy for the caller to keep.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.AccountClosureDto
import com.brinolix.client.core.model.ChangePasswordRequest
import com.brinolix.client.core.model.ClientSessionDto
import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.core.model.CloseAccountRequest
import com.brinolix.client.core.model.EnableMfaRequest
import com.brinolix.client.core.model.FavoritesDto
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.OtpProof
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.core.model.RegisterDeviceRequest
import com.brinolix.client.core.model.SetAvatarRequest
import com.brinolix.client.core.model.UpdateClientSettingsRequest
import com.brinolix.client.core.model.UpdateProfileRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Authenticated-client profile, settings, avatar, sessions, MFA, devices,
 * favorites, account closure and legal-document acceptance.
 */
interface MeApi {
    @GET("me") suspend fun me(): MeDto

    @PATCH("me") suspend fun updateProfile(@Body body: UpdateProfileRequest): MeDto

    /**
     * With no declared return type the response body is discarded; the call completes on a 2xx
     * status and throws otherwise, as for every Unit-returning method here.
     */
    @POST("me/password") suspend fun changePassword(@Body body: ChangePasswordRequest)

    @PUT("me/avatar") suspend fun setAvatar(@Body body: SetAvatarRequest): MeDto

    @DELETE("me/avatar") suspend fun removeAvatar(): MeDto

    @GET("me/sessions") suspend fun sessions(): List<ClientSessionDto>

    @DELETE("me/sessions/{id}") suspend fun revokeSession(@Path("id") id: String)

    @POST("me/mfa/enable") suspend fun enableMfa(@Body body: EnableMfaRequest): MeDto

    @POST("me/mfa/disable") suspend fun disableMfa(@Body body: OtpProof): MeDto

    @GET("me/settings") suspend fun settings(): ClientSettingsDto

    @PATCH("me/settings") suspend fun updateSettings(
        @Body body: UpdateClientSettingsRequest,
    ): ClientSettingsDto

    @POST("me/consents/{documentId}") suspend fun acceptLegalDocument(
        @Path("documentId") documentId: String,
    )

    @GET("me/referral") suspend fun referral(): ReferralSummaryDto

    @PUT("me/devices") suspend fun registerDevice(@Body body: RegisterDeviceRequest)

    @DELETE("me/devices/{deviceId}") suspend fun unregisterDevice(@Path("deviceId") deviceId: String)

    /**
     * closure() reads the closure record and requestClosure creates it from a CloseAccountRequest,
     * both returning the resulting AccountClosureDto.
     */
    @GET("me/closure") suspend fun closure(): AccountClosureDto

    @POST("me/closure") suspend fun requestClosure(@Body body: CloseAccountRequest): AccountClosureDto

    /** Cancels a pending account closure. */
    @DELETE("me/closure") suspend fun cancelClosure()

    @GET("me/favorites") suspend fun favorites(): FavoritesDto

    @POST("me/favorites/{symbol}") suspend fun addFavorite(@Path("symbol") symbol: String): FavoritesDto

    @DELETE("me/favorites/{symbol}") suspend fun removeFavorite(
        @Path("symbol") symbol: String,
    ): FavoritesDto

    /**
     * Sends the whole FavoritesDto as the body, whereas addFavorite and removeFavorite change one
     * symbol given in the path; all four favorites calls return the resulting FavoritesDto.
     */
    @PUT("me/favorites") suspend fun replaceFavorites(@Body body: FavoritesDto): FavoritesDto
}
