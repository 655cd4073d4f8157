/*
 * Wraps the account-security endpoints of AuthApi and MeApi for the Security screen, sending each
 * request through apiCall with the shared Json so every method returns an ApiResult. Most changes
 * follow a two-step order: requestCode first obtains an OTP challenge, then its challengeId and
 * the code the user received are passed to a verify, password or MFA method. Methods that return a
 * MeDto hand it to ProfileRepository.publish only on success, so profile observers see the updated
 * identity. Sessions are sorted on the client, and logging out everywhere also clears the
 * TokenStore and reconnects the RealtimeClient.
 */
package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.model.ChangePasswordRequest
import com.brinolix.client.core.model.ClientSessionDto
import com.brinolix.client.core.model.EnableMfaRequest
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.MfaMethod
import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.core.model.OtpChannel
import com.brinolix.client.core.model.OtpProof
import com.brinolix.client.core.model.OtpPurpose
import com.brinolix.client.core.model.OtpRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.AuthApi
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.auth.TokenStore
import com.brinolix.client.core.network.map
import com.brinolix.client.core.network.onSuccess
import com.brinolix.client.core.network.ws.RealtimeClient
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

/**
 * Owns the Security screen's operations. Any operation that changes the canonical identity
 * returns the fresh [MeDto], republished through [ProfileRepository].
 */
@Singleton
class SecurityRepository @Inject constructor(
    private val authApi: AuthApi,
    private val meApi: MeApi,
    private val profileRepository: ProfileRepository,
    private val tokenStore: TokenStore,
    private val realtimeClient: RealtimeClient,
    private val json: Json,
) {
    /**
     * Starts an OTP challenge for the given purpose; channel is optional and is sent as null in
     * the OtpRequest when the caller omits it.
     */
    suspend fun requestCode(
        purpose: OtpPurpose,
        channel: OtpChannel? = null,
    ): ApiResult<OtpChallengeDto> =
        apiCall(json) { authApi.requestOtp(OtpRequest(purpose = purpose, channel = channel)) }

    /**
     * Completes an email-verification challenge; the returned MeDto is published only on success,
     * and a failed result publishes nothing.
     */
    suspend fun verifyEmail(challengeId: String, code: String): ApiResult<MeDto> =
        apiCall(json) { authApi.verifyEmail(OtpProof(challengeId, code)) }.onSuccess(profileRepository::publish)

    /**
     * Follows the same flow as verifyEmail but calls the phone-verification endpoint.
     */
    suspend fun verifyPhone(challengeId: String, code: String): ApiResult<MeDto> =
        apiCall(json) { authApi.verifyPhone(OtpProof(challengeId, code)) }.onSuccess(profileRepository::publish)

    /**
     * Returns Unit, so unlike the verify and MFA methods it never republishes a profile, even on
     * success.
     */
    suspend fun changePassword(
        challengeId: String,
        code: String,
        currentPassword: String,
        newPassword: String,
    ): ApiResult<Unit> =
        apiCall(json) {
            // Sends the OTP proof and both passwords together in one ChangePasswordRequest.
            meApi.changePassword(
                ChangePasswordRequest(
                    challengeId = challengeId,
                    code = code,
                    currentPassword = currentPassword,
                    newPassword = newPassword,
                ),
            )
        }

    /**
     * The challengeId must come from an earlier requestCode call; method selects which MfaMethod
     * is enabled.
     */
    suspend fun enableMfa(
        challengeId: String,
        code: String,
        method: MfaMethod,
    ): ApiResult<MeDto> =
        apiCall(json) { meApi.enableMfa(EnableMfaRequest(challengeId, code, method)) }.onSuccess(profileRepository::publish)

    /**
     * Disabling needs only an OTP proof, with no method, and publishes the resulting MeDto on
     * success.
     */
    suspend fun disableMfa(challengeId: String, code: String): ApiResult<MeDto> =
        apiCall(json) { meApi.disableMfa(OtpProof(challengeId, code)) }.onSuccess(profileRepository::publish)

    /** Sessions in a stable order: the current device first, then the most recently used. */
    suspend fun sessions(): ApiResult<List<ClientSessionDto>> =
        apiCall(json) { meApi.sessions() }.map { list ->
            list.sortedWith(
                compareByDescending<ClientSessionDto> { it.current }.thenByDescending { it.lastUsedAt },
            )
        }

    /**
     * Does not reload the session list; call sessions again to get the updated, sorted list.
     */
    suspend fun revokeSession(id: String): ApiResult<Unit> = apiCall(json) { meApi.revokeSession(id) }

    /**
     * Logs out every session; on success, drops the local tokens and reconnects the realtime
     * client.
     */
    suspend fun logOutEverywhere(): ApiResult<Unit> =
        apiCall(json) { authApi.logoutAll() }.also {
            // Local cleanup runs only on Success; on any other result the stored tokens and the
            // realtime connection are left untouched.
            if (it is ApiResult.Success) {
                tokenStore.clear()
                // Runs after clear(), so the reconnect happens once the stored tokens are gone.
                realtimeClient.reconnect()
            }
        }
}
