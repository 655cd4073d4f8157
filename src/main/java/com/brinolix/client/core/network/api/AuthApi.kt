/*
 * Declares the Retrofit service for sign-in and account identity: registration, password, Google
 * and passwordless login, two-factor completion, logout, one-time codes and contact verification.
 * Retrofit generates the implementation, and each suspend method sends one POST to a path resolved
 * against the client's base URL. Several flows need calls in order: login, then loginMfa, with
 * resendMfaCode between them when a new challenge is needed; forgotPassword before resetPassword;
 * startPasswordless before verifyPasswordless; requestOtp before verifyEmail or verifyPhone, which
 * take the resulting OtpProof. A non-2xx response throws instead of returning.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.AuthSuccessResponse
import com.brinolix.client.core.model.ForgotPasswordRequest
import com.brinolix.client.core.model.GoogleSignInRequest
import com.brinolix.client.core.model.LoginMfaRequest
import com.brinolix.client.core.model.LoginRequest
import com.brinolix.client.core.model.LoginResponse
import com.brinolix.client.core.model.LogoutRequest
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.MfaResendRequest
import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.core.model.OtpProof
import com.brinolix.client.core.model.OtpRequest
import com.brinolix.client.core.model.PasswordlessStartRequest
import com.brinolix.client.core.model.PasswordlessVerifyRequest
import com.brinolix.client.core.model.RegisterRequest
import com.brinolix.client.core.model.ResetPasswordRequest
import com.brinolix.client.core.network.auth.Unauthenticated
import retrofit2.http.Body
import retrofit2.http.POST

// ---------------------------------------------------------------------------
// Identity / auth — mounted at `/auth/*`. Endpoints used before a session
// exists carry @Unauthenticated.
// ---------------------------------------------------------------------------
interface AuthApi {

    @Unauthenticated
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): AuthSuccessResponse

    /**
     * Returns LoginResponse, the type shared with googleSignIn and verifyPasswordless, rather than
     * AuthSuccessResponse. A caller that gets the two-factor case here must finish it through
     * loginMfa.
     */
    @Unauthenticated
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    /** Completes a two-factor login. */
    @Unauthenticated
    @POST("auth/login/mfa")
    suspend fun loginMfa(@Body body: LoginMfaRequest): AuthSuccessResponse

    /** Resends the MFA code. */
    @Unauthenticated
    @POST("auth/login/mfa/resend")
    suspend fun resendMfaCode(@Body body: MfaResendRequest): OtpChallengeDto

    /** Logs in via Google. */
    @Unauthenticated
    @POST("auth/google")
    suspend fun googleSignIn(@Body body: GoogleSignInRequest): LoginResponse

    /** Logs out the given session. */
    @POST("auth/logout")
    suspend fun logout(@Body body: LogoutRequest)

    /** Logs out every session. */
    @POST("auth/logout-all")
    suspend fun logoutAll()

    /** Requests an OTP against the signed-in account. */
    @POST("auth/otp/request")
    suspend fun requestOtp(@Body body: OtpRequest): OtpChallengeDto

    /** Confirms the current account's email address. */
    @POST("auth/email/verify")
    suspend fun verifyEmail(@Body body: OtpProof): MeDto

    /** Confirms the current account's phone number. */
    @POST("auth/phone/verify")
    suspend fun verifyPhone(@Body body: OtpProof): MeDto

    /** Starts a password reset. */
    @Unauthenticated
    @POST("auth/password/forgot")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequest): OtpChallengeDto

    /** Completes a password reset. */
    @Unauthenticated
    @POST("auth/password/reset")
    suspend fun resetPassword(@Body body: ResetPasswordRequest)

    /** Step 1 of passwordless login. */
    @Unauthenticated
    @POST("auth/passwordless/start")
    suspend fun startPasswordless(@Body body: PasswordlessStartRequest): OtpChallengeDto

    /** Step 2 of passwordless login — exchanges the code for a session. */
    @Unauthenticated
    @POST("auth/passwordless/verify")
    suspend fun verifyPasswordless(@Body body: PasswordlessVerifyRequest): LoginResponse
}
