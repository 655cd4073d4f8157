/*
 * Runs every pre-sign-in flow against the auth and meta endpoints: email and password, Google,
 * passwordless codes, MFA, registration, email verification and password reset. Every successful
 * sign-in goes through handleLoginResponse and then completeSignIn, which stores the tokens,
 * unlocks the app, reconnects the realtime client and starts background follow-ups. Multi-step
 * flows keep their progress in state flows: a parked MFA challenge, a parked Google registration
 * and an email-verification gate. Later calls such as verifyMfa and registerWithGoogle read these
 * and return null when nothing is parked. A sign-out hook clears the Google state, and the country
 * list is cached in memory.
 */
package com.brinolix.client.feature.auth.data

import com.brinolix.client.core.data.preferences.AppPreferencesStore
import com.brinolix.client.core.data.repository.SignOutHooks
import com.brinolix.client.core.model.AuthSuccessResponse
import com.brinolix.client.core.model.CountryDto
import com.brinolix.client.core.model.DevicePlatform
import com.brinolix.client.core.model.ForgotPasswordRequest
import com.brinolix.client.core.model.GoogleSignInRequest
import com.brinolix.client.core.model.GoogleSignupRequiredResponse
import com.brinolix.client.core.model.LegalDocumentDto
import com.brinolix.client.core.model.LoginMfaRequest
import com.brinolix.client.core.model.LoginRequest
import com.brinolix.client.core.model.LoginResponse
import com.brinolix.client.core.model.MfaRequiredResponse
import com.brinolix.client.core.model.MfaResendRequest
import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.core.model.OtpChannel
import com.brinolix.client.core.model.OtpProof
import com.brinolix.client.core.model.OtpPurpose
import com.brinolix.client.core.model.OtpRequest
import com.brinolix.client.core.model.PasswordlessStartRequest
import com.brinolix.client.core.model.PasswordlessVerifyRequest
import com.brinolix.client.core.model.RegisterDeviceRequest
import com.brinolix.client.core.model.RegisterRequest
import com.brinolix.client.core.model.ResetPasswordRequest
import com.brinolix.client.core.model.SupportedLanguage
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.NetworkConfig
import com.brinolix.client.core.network.api.AuthApi
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.api.MetaApi
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.flatMap
import com.brinolix.client.core.network.map
import com.brinolix.client.core.network.auth.TokenStore
import com.brinolix.client.core.network.ws.RealtimeClient
import com.brinolix.client.feature.auth.google.GoogleCredentialState
import com.brinolix.client.feature.auth.lock.AppLock
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** Remote operations for every pre-authentication flow, plus the resulting session activation. */
@Singleton
class AuthRepository @Inject constructor(
    private val authApi: AuthApi,
    private val metaApi: MetaApi,
    private val meApi: MeApi,
    private val tokenStore: TokenStore,
    private val realtimeClient: RealtimeClient,
    private val appPreferences: AppPreferencesStore,
    private val appLock: AppLock,
    private val device: DeviceIdentity,
    private val networkConfig: NetworkConfig,
    private val json: Json,
    private val appScope: CoroutineScope,
    signOutHooks: SignOutHooks,
    googleCredentials: GoogleCredentialState,
) {

    /** The challenge behind an MFA response, held until the sign-in completes. */
    private val _pendingMfa = MutableStateFlow<PendingMfa?>(null)
    /**
     * Set by handleLoginResponse when MFA is required, replaced by resendMfaCode, and cleared by
     * completeSignIn or abandonMfa.
     */
    val pendingMfa: StateFlow<PendingMfa?> = _pendingMfa.asStateFlow()

    /** Who is waiting on the Google registration screen, if anyone. */
    private val _pendingGoogleSignup = MutableStateFlow<PendingGoogleSignup?>(null)
    /**
     * Set only on a SIGNUP_REQUIRED answer to a Google request; holds the id_token that
     * registerWithGoogle sends again.
     */
    val pendingGoogleSignup: StateFlow<PendingGoogleSignup?> = _pendingGoogleSignup.asStateFlow()

    /** True right after registration, while the session waits to be email-verified. */
    private val _emailVerificationPending = MutableStateFlow(false)
    /**
     * Set to true only by register; it goes back to false when verifyEmail succeeds, when
     * finishEmailVerification is called, or when a later completeSignIn runs without
     * verifyEmailNext.
     */
    val emailVerificationPending: StateFlow<Boolean> = _emailVerificationPending.asStateFlow()

    // Country list, served from memory once a non-empty list has been fetched.
    private var countriesCache: List<CountryDto>? = null

    /**
     * The hook lambda is registered once, because the repository is a singleton; it is not tied to
     * any single sign-in attempt.
     */
    init {
        // An abandoned Google registration leaves a Google id_token behind it — drop both
        // whenever the session ends.
        signOutHooks.add {
            _pendingGoogleSignup.value = null
            googleCredentials.clear()
        }
    }

    // MARK: - Email + password

    suspend fun login(email: String, password: String): ApiResult<SignInOutcome> {
        // The address is normalised, but the password is sent exactly as typed, spaces included.
        val request = LoginRequest(
            email = email.normalizedEmail(),
            password = password,
            deviceId = device.id(),
            deviceName = device.name,
            platform = DevicePlatform.ANDROID,
        )
        // The decoded LoginResponse may be a success, an MFA challenge or a signup-required
        // answer; handleLoginResponse turns it into a SignInOutcome.
        return apiCall(json) { authApi.login(request) }
            .flatMap { handleLoginResponse(it) }
    }

    // MARK: - Google

    suspend fun signInWithGoogle(idToken: String): ApiResult<SignInOutcome> {
        // Clears a registration left by an earlier Google attempt, so its id_token cannot be
        // reused with this new token.
        _pendingGoogleSignup.value = null
        val request = GoogleSignInRequest(
            idToken = idToken,
            deviceId = device.id(),
            deviceName = device.name,
            platform = DevicePlatform.ANDROID,
        )
        return apiCall(json) { authApi.googleSignIn(request) }
            .flatMap { handleLoginResponse(it, googleIdToken = idToken) }
    }

    /**
     * Second half of Google sign-up: resends the pending id_token together with the
     * registration form. Resolves null when no registration is pending — there is no
     * id_token to resend.
     */
    suspend fun registerWithGoogle(form: GoogleRegistrationForm): ApiResult<SignInOutcome>? {
        // Returning null instead of an ApiResult lets the caller tell "nothing to register" apart
        // from a network or server failure.
        val pending = _pendingGoogleSignup.value ?: return null
        val request = GoogleSignInRequest(
            idToken = pending.idToken,
            countryCode = form.countryCode,
            acceptTerms = true,
            firstName = form.firstName.trim(),
            lastName = form.lastName.trim(),
            phone = form.phone?.trim()?.takeIf(String::isNotEmpty),
            language = SupportedLanguage.EN,
            referralCode = form.referralCode?.trim()?.takeIf(String::isNotEmpty),
            partnerCode = form.partnerCode?.trim()?.takeIf(String::isNotEmpty),
            marketingOptIn = form.marketingOptIn,
            deviceId = device.id(),
            deviceName = device.name,
            platform = DevicePlatform.ANDROID,
        )
        // The same Google endpoint answers the registration, so the answer may still be
        // MFA_REQUIRED, or SIGNUP_REQUIRED again with the same id_token parked.
        return apiCall(json) { authApi.googleSignIn(request) }
            .flatMap { handleLoginResponse(it, googleIdToken = pending.idToken) }
    }

    /**
     * Only drops the parked id_token; any GoogleCredentialState is left alone, and it is cleared
     * by the sign-out hook instead.
     */
    fun abandonGoogleSignup() {
        _pendingGoogleSignup.value = null
    }

    // MARK: - Passwordless

    suspend fun startPasswordless(email: String): ApiResult<OtpChallengeDto> =
        apiCall(json) {
            // Nothing is parked here; the caller keeps the challenge id and passes it to
            // verifyPasswordless.
            authApi.startPasswordless(PasswordlessStartRequest(email.normalizedEmail()))
        }

    /**
     * The challenge id and code are passed through without trimming.
     */
    suspend fun verifyPasswordless(challengeId: String, code: String): ApiResult<SignInOutcome> {
        val request = PasswordlessVerifyRequest(
            challengeId = challengeId,
            code = code,
            deviceId = device.id(),
            deviceName = device.name,
            platform = DevicePlatform.ANDROID,
        )
        // No googleIdToken is given, so a SIGNUP_REQUIRED answer here becomes a decoding failure.
        return apiCall(json) { authApi.verifyPasswordless(request) }
            .flatMap { handleLoginResponse(it) }
    }

    // MARK: - MFA

    /** Resolves null when no challenge is pending — the screen has nothing to verify. */
    suspend fun verifyMfa(code: String): ApiResult<Unit>? {
        // The code is checked against the parked mfaToken, not against the challenge object.
        val pending = _pendingMfa.value ?: return null
        return apiCall(json) {
            // On success the tokens are stored by completeSignIn, which also clears the parked
            // challenge.
            authApi.loginMfa(LoginMfaRequest(mfaToken = pending.mfaToken, code = code))
        }.map { response -> completeSignIn(response) }
    }

    /** Issues a fresh challenge and swaps it in place. */
    suspend fun resendMfaCode(): ApiResult<OtpChallengeDto>? {
        // With no pending challenge this returns null and makes no request.
        val pending = _pendingMfa.value ?: return null
        return apiCall(json) {
            authApi.resendMfaCode(MfaResendRequest(mfaToken = pending.mfaToken))
        }.map { challenge ->
            _pendingMfa.value = pending.copy(challenge = challenge)
            challenge
        }
    }

    /**
     * Drops the challenge without a server call; the next verifyMfa or resendMfaCode then returns
     * null.
     */
    fun abandonMfa() {
        _pendingMfa.value = null
    }

    // MARK: - Registration

    suspend fun register(form: RegistrationForm): ApiResult<Unit> {
        // Terms are always sent as accepted and the language is always EN, whatever the form
        // contains. A blank optional field becomes null, not an empty string.
        val request = RegisterRequest(
            email = form.email.normalizedEmail(),
            password = form.password,
            firstName = form.firstName.trim(),
            lastName = form.lastName.trim(),
            countryCode = form.countryCode,
            phone = form.phone?.trim()?.takeIf(String::isNotEmpty),
            language = SupportedLanguage.EN,
            referralCode = form.referralCode?.trim()?.takeIf(String::isNotEmpty),
            partnerCode = form.partnerCode?.trim()?.takeIf(String::isNotEmpty),
            acceptTerms = true,
            marketingOptIn = form.marketingOptIn,
            deviceId = device.id(),
            deviceName = device.name,
            platform = DevicePlatform.ANDROID,
        )
        // The register response is used directly as a session, and verifyEmailNext raises the
        // email-verification gate before the tokens are saved.
        return apiCall(json) { authApi.register(request) }.map { response ->
            completeSignIn(response, verifyEmailNext = true)
        }
    }

    /**
     * The request carries only a purpose and a channel, with no address.
     */
    suspend fun requestEmailCode(): ApiResult<OtpChallengeDto> = apiCall(json) {
        authApi.requestOtp(OtpRequest(purpose = OtpPurpose.VERIFY_EMAIL, channel = OtpChannel.EMAIL))
    }

    /**
     * The gate is lowered only inside map, so a failed verification leaves
     * emailVerificationPending true.
     */
    suspend fun verifyEmail(challengeId: String, code: String): ApiResult<Unit> =
        apiCall(json) {
            authApi.verifyEmail(OtpProof(challengeId = challengeId, code = code))
        }.map { finishEmailVerification() }

    /**
     * Public so the UI can lower the gate without a server round trip, for example when skipping
     * verification.
     */
    fun finishEmailVerification() {
        _emailVerificationPending.value = false
    }

    // MARK: - Password reset

    suspend fun requestPasswordReset(email: String): ApiResult<OtpChallengeDto> =
        apiCall(json) {
            authApi.forgotPassword(ForgotPasswordRequest(email.normalizedEmail()))
        }

    /**
     * Changes the password but does not sign in; no tokens are stored and no state flow changes.
     */
    suspend fun resetPassword(challengeId: String, code: String, newPassword: String): ApiResult<Unit> =
        apiCall(json) {
            authApi.resetPassword(
                ResetPasswordRequest(challengeId = challengeId, code = code, newPassword = newPassword)
            )
        }

    // MARK: - Meta

    /** Country rows sorted by name; memoised once a non-empty list arrives. */
    suspend fun countries(): ApiResult<List<CountryDto>> {
        // A cache hit returns at once without a network call; nothing in the shown code ever
        // clears the cache.
        countriesCache?.let { return ApiResult.Success(it) }
        return apiCall(json) { metaApi.countries() }.map { countries ->
            val sorted = countries.sortedBy(CountryDto::name)
            // An empty answer is returned but not cached, so the next call asks again. For
            // example, [Peru, Chile] is sorted to [Chile, Peru] and stored.
            if (sorted.isNotEmpty()) countriesCache = sorted
            sorted
        }
    }

    suspend fun legalDocuments(): ApiResult<List<LegalDocumentDto>> =
        apiCall(json) { metaApi.legalDocuments() }

    /**
     * The slug is sent as given.
     */
    suspend fun legalDocument(slug: String): ApiResult<LegalDocumentDto> =
        apiCall(json) { metaApi.legalDocument(slug) }

    // MARK: - Internals

    /**
     * Activates the session when the backend actually issued tokens, parks an MFA
     * challenge when one is required, and treats SIGNUP_REQUIRED not as an error: it
     * parks the Google registration form.
     */
    private suspend fun handleLoginResponse(
        response: LoginResponse,
        googleIdToken: String? = null,
    ): ApiResult<SignInOutcome> = when (response) {
        is AuthSuccessResponse -> {
            // Tokens are stored before SIGNED_IN is returned, so the caller sees an active session
            // when the result arrives.
            completeSignIn(response)
            ApiResult.Success(SignInOutcome.SIGNED_IN)
        }

        is MfaRequiredResponse -> {
            // MFA takes over from any parked Google registration, so only one pending flow is left
            // at a time.
            _pendingGoogleSignup.value = null
            _pendingMfa.value = PendingMfa(response.mfaToken, response.method, response.challenge)
            ApiResult.Success(SignInOutcome.MFA_REQUIRED)
        }

        is GoogleSignupRequiredResponse -> when (googleIdToken) {
            // Login and passwordless pass no id_token, so there is nothing to park for a
            // registration screen; the answer is reported as a decoding failure.
            null -> ApiResult.Failure.Decoding(
                SerializationException("SIGNUP_REQUIRED from an endpoint other than /auth/google")
            )
            else -> {
                // Blank names from the server become null, so the form shows empty fields and not
                // whitespace.
                _pendingGoogleSignup.value = PendingGoogleSignup(
                    idToken = googleIdToken,
                    email = response.email,
                    firstName = response.firstName?.takeIf(String::isNotBlank),
                    lastName = response.lastName?.takeIf(String::isNotBlank),
                    missing = response.missing,
                )
                // Reaching this branch is not a failure: the caller moves to the registration
                // screen and later calls registerWithGoogle.
                ApiResult.Success(SignInOutcome.SIGNUP_REQUIRED)
            }
        }
    }

    /**
     * The shared end of every sign-in path, reached from handleLoginResponse, verifyMfa and
     * register.
     */
    private suspend fun completeSignIn(response: AuthSuccessResponse, verifyEmailNext: Boolean = false) {
        // The email-verification gate is set before the session becomes active.
        _emailVerificationPending.value = verifyEmailNext
        // The app lock is released before the tokens are saved and before the realtime client
        // reconnects.
        appLock.unlock()
        // Pending state is cleared only after the tokens are saved, so a challenge stays parked
        // until the session is stored.
        tokenStore.save(response.tokens)
        _pendingMfa.value = null
        _pendingGoogleSignup.value = null
        // Reconnects after the new tokens are saved; moving this earlier would reconnect before
        // they are stored.
        realtimeClient.reconnect()

        // Register this device and restore the account's saved appearance in the background.
        appScope.launch { registerDevice() }
        // Both jobs run in appScope, not in the caller's coroutine, so they outlive the sign-in
        // screen and do not delay its result.
        appScope.launch { applySavedAppearance() }
    }

    /** Registers this device with the account after every sign-in. */
    private suspend fun registerDevice() {
        // The app version comes from the same value that NetworkConfig exposes as a header.
        val request = RegisterDeviceRequest(
            deviceId = device.id(),
            platform = DevicePlatform.ANDROID,
            appVersion = networkConfig.appVersionHeader,
        )
        // The result is discarded, so a failed registration is neither retried nor reported.
        apiCall(json) { meApi.registerDevice(request) }
    }

    /** Restores the theme and chart scheme saved in the account's settings. */
    private suspend fun applySavedAppearance() {
        // Any non-Success result returns early and leaves the local theme and chart scheme as they
        // were.
        val settings = (apiCall(json) { meApi.settings() } as? ApiResult.Success)?.data ?: return
        appPreferences.setThemeMode(settings.theme)
        appPreferences.setChartColorScheme(settings.chartColorScheme)
    }

    private fun String.normalizedEmail(): String = trim().lowercase()
}
