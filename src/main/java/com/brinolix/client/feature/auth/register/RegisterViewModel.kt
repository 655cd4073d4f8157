/*
 * Runs a three-step sign-up form (ACCOUNT, PERSONAL, CONFIRM) whose entire screen state lives in
 * one StateFlow that every handler changes through atomic update calls. At construction it starts
 * background loads of countries, the legal documents that must be accepted, any install referral
 * and the Google client id, and merges each into the state as it arrives. A non-null googleEmail
 * marks a Google sign-up whose profile is staged in AuthRepository, and that marker routes both
 * Back and the final submit. next() validates the current step and only advances or submits when
 * the step has no errors. Second-factor requests are sent as one-off events on a separate channel.
 */
package com.brinolix.client.feature.auth.register

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.CountryDto
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.data.AppConfigRepository
import com.brinolix.client.feature.auth.data.AuthRepository
import com.brinolix.client.feature.auth.data.GoogleRegistrationForm
import com.brinolix.client.feature.auth.data.InstallReferrerSource
import com.brinolix.client.feature.auth.data.RegistrationForm
import com.brinolix.client.feature.auth.data.SignInOutcome
import com.brinolix.client.feature.auth.data.getErrorCode
import com.brinolix.client.feature.auth.domain.PhoneInput
import com.brinolix.client.feature.auth.domain.PhoneNumbers
import com.brinolix.client.feature.auth.google.GoogleIdResult
import com.brinolix.client.feature.auth.google.failureText
import com.brinolix.client.feature.auth.google.googleSignInMessage
import com.brinolix.client.feature.auth.ui.UiText
import com.brinolix.client.feature.auth.ui.toUiText
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the multi-step registration flow: plain email/password sign-up, the Google sign-up
 * handoff, install-referral prefill and the legal documents that must be accepted.
 */
class RegisterViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val installReferrer: InstallReferrerSource,
    configRepository: AppConfigRepository,
) : ViewModel() {
    /**
     * This is declared above the init block, so it is initialised first; the init coroutines
     * update it right away.
     */
    private val _uiState = MutableStateFlow(initialState())
    val uiState: StateFlow<RegisterUiState> = _uiState.asStateFlow()

    /** Emits when a Google sign-in needs a second factor. */
    private val _mfaRequired = Channel<Unit>(Channel.CONFLATED)
    /**
     * With a CONFLATED channel, an event sent while nobody collects is held until collected rather
     * than dropped, and repeated sends collapse into one. receiveAsFlow delivers each event to
     * only one collector.
     */
    val mfaRequired: Flow<Unit> = _mfaRequired.receiveAsFlow()

    init {
        loadCountries()
        viewModelScope.launch {
            val result = authRepository.legalDocuments()
            // A failed request gives an empty list, so the form then lists no documents to accept.
            val docs = (result as? ApiResult.Success)?.data.orEmpty()
                .filter { it.requiresAcceptance }
            _uiState.update { it.copy(requiredDocuments = docs) }
        }
        viewModelScope.launch {
            // A missing referral leaves the state as it is.
            val referral = installReferrer.referral() ?: return@launch
            _uiState.update {
                it.copy(
                    referralCode = it.referralCode.ifEmpty { referral.referralCode.orEmpty() },
                    partnerCode = it.partnerCode ?: referral.partnerCode,
                )
            }
        }
        viewModelScope.launch {
            // Runs for as long as viewModelScope lives, so each new client id replaces the
            // previous one in the state.
            configRepository.googleClientId.collect { googleClientId ->
                _uiState.update { it.copy(googleClientId = googleClientId) }
            }
        }
    }

    /**
     * Reads the repository's staged Google profile once, so recreating the ViewModel reopens a
     * Google sign-up that was still in progress.
     */
    private fun initialState(): RegisterUiState {
        val googleProfile = authRepository.pendingGoogleSignup.value
        // Resumes a Google signup that is still staged in the repository.
        return googleProfile?.let { RegisterUiState().withGoogleSignup(it) } ?: RegisterUiState()
    }

    /** Loads the country list and pre-selects the device's country when registration is allowed
     *  there and no country is chosen yet. Returns immediately while a load is already in
     *  flight. */
    fun loadCountries() {
        // Stops a second request from starting while one is running; a retry after a failure
        // passes because the failure sets countriesLoading back to false.
        if (_uiState.value.countriesLoading) return
        _uiState.update { it.copy(countriesLoading = true, countriesError = null) }
        viewModelScope.launch {
            when (val result = authRepository.countries()) {
                is ApiResult.Success -> _uiState.update { state ->
                    val deviceCountry = java.util.Locale.getDefault().country.uppercase()
                    // A country already chosen, by the user or an earlier load, is kept. Otherwise
                    // the device's country is picked only if registration is allowed there, and if
                    // not the choice stays null.
                    val preselected = state.country
                        ?: result.data.firstOrNull { it.code == deviceCountry && it.registrationAllowed }
                    state.copy(
                        countries = result.data,
                        country = preselected,
                        countriesLoading = false,
                    )
                }
                is ApiResult.Failure -> _uiState.update {
                    // The earlier countries list is left in place; only the loading flag and the
                    // error change.
                    it.copy(countriesLoading = false, countriesError = result.toUiText())
                }
            }
        }
    }

    // -- Field edits: each clears the field's error and the form-level error.

    fun onEmailChange(value: String) = edit(RegisterField.EMAIL) { copy(email = value) }
    /**
     * Each of these setters goes through edit, which applies the change and clears the stale
     * errors in the same update.
     */
    fun onPasswordChange(value: String) = edit(RegisterField.PASSWORD) { copy(password = value) }
    fun onFirstNameChange(value: String) = edit(RegisterField.FIRST_NAME) { copy(firstName = value) }
    fun onLastNameChange(value: String) = edit(RegisterField.LAST_NAME) { copy(lastName = value) }
    fun onCountrySelected(country: CountryDto) = edit(RegisterField.COUNTRY) { copy(country = country) }
    fun onPhoneChange(value: String) = edit(RegisterField.PHONE) { copy(phone = value) }
    fun onReferralChange(value: String) =
        edit(RegisterField.REFERRAL) { copy(referralCode = value.uppercase()) }
    fun onAcceptTermsChange(value: Boolean) = edit(RegisterField.TERMS) { copy(acceptTerms = value) }

    /**
     * Not routed through edit, so toggling marketing consent leaves any shown errors in place.
     */
    fun onMarketingChange(value: Boolean) {
        _uiState.update { it.copy(marketingOptIn = value) }
    }

    private fun edit(field: RegisterField, transform: RegisterUiState.() -> RegisterUiState) {
        // Removes only the edited field from fieldErrors, so errors on other fields stay until
        // those fields are edited or the step is validated again.
        _uiState.update { it.transform().copy(fieldErrors = it.fieldErrors - field, generalError = null) }
    }

    /** Validates the current step; advances only if it validates cleanly. */
    fun next() {
        val state = _uiState.value
        // While a submit is running, further presses do nothing, which stops the same form from
        // being sent twice.
        if (state.busy) return
        val errors = validateStep(state, state.step)
        if (errors.isNotEmpty()) {
            // The step's validation result replaces the shown field errors, and the step does not
            // change.
            _uiState.update { it.copy(fieldErrors = errors) }
            return
        }
        when (state.step) {
            RegisterStep.ACCOUNT -> _uiState.update {
                it.copy(step = RegisterStep.PERSONAL, generalError = null)
            }
            RegisterStep.PERSONAL -> _uiState.update {
                it.copy(step = RegisterStep.CONFIRM, generalError = null)
            }
            // Submits the snapshot read at the start of next(), not a fresh read of the state.
            RegisterStep.CONFIRM -> submit(state)
        }
    }

    /** System Back; returns whether it was handled. Steps back one step. On the personal step of
     *  a Google signup it abandons the staged Google signup instead. */
    fun back(): Boolean {
        val state = _uiState.value
        return when (state.step) {
            // Returning false tells the caller that Back was not handled here.
            RegisterStep.ACCOUNT -> false
            RegisterStep.PERSONAL -> {
                if (state.googleEmail != null) {
                    // The staged profile is dropped from the repository as well as the screen
                    // state, so initialState will not restore it later.
                    authRepository.abandonGoogleSignup()
                    _uiState.update { it.withoutGoogleSignup() }
                } else {
                    _uiState.update { it.copy(step = RegisterStep.ACCOUNT, generalError = null) }
                }
                true
            }
            RegisterStep.CONFIRM -> {
                _uiState.update { it.copy(step = RegisterStep.PERSONAL, generalError = null) }
                true
            }
        }
    }

    /** Marks a Google sign-in as started; returns false while [RegisterUiState.busy]. */
    fun onGoogleStart(): Boolean {
        if (_uiState.value.busy) return false
        // googleStarted is set back to false on every outcome path of onGoogleResult.
        _uiState.update { it.copy(generalError = null, googleStarted = true) }
        return true
    }

    /** Handles the outcome of the Google credential request. */
    fun onGoogleResult(result: GoogleIdResult) {
        // Any result other than a token, such as a cancel or error, ends the attempt and shows its
        // failure text.
        if (result !is GoogleIdResult.Token) {
            _uiState.update { it.copy(generalError = result.failureText(), googleStarted = false) }
            return
        }
        viewModelScope.launch {
            when (val res = authRepository.signInWithGoogle(result.idToken)) {
                is ApiResult.Success -> when (res.data) {
                    SignInOutcome.SIGNED_IN ->
                        _uiState.update { it.copy(googleStarted = false) }
                    SignInOutcome.MFA_REQUIRED -> {
                        _uiState.update { it.copy(googleStarted = false) }
                        _mfaRequired.send(Unit)
                    }
                    SignInOutcome.SIGNUP_REQUIRED -> {
                        // After SIGNUP_REQUIRED the repository is expected to hold the staged
                        // profile. If it holds nothing, the user is asked to try Google again
                        // rather than being moved into the Google form.
                        val staged = authRepository.pendingGoogleSignup.value
                        _uiState.update {
                            val done = it.copy(googleStarted = false)
                            if (staged != null) {
                                done.withGoogleSignup(staged)
                            } else {
                                done.copy(generalError = UiText.Res(R.string.auth_google_again))
                            }
                        }
                    }
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(generalError = res.googleSignInMessage(), googleStarted = false)
                }
            }
        }
    }

    /** Drops a staged Google signup that was never finished. */
    override fun onCleared() {
        // Only drops the staged profile when this screen was showing a Google sign-up; otherwise
        // the repository is left as it is.
        if (_uiState.value.googleEmail != null) {
            authRepository.abandonGoogleSignup()
        }
    }

    private fun submit(state: RegisterUiState) {
        // Without a chosen country the submit returns with no error shown and busy never set.
        val country = state.country ?: return
        // Any phone text that is not a valid number (invalid or empty) is sent as null. A valid
        // local number plus the country's phoneCode gives the international form.
        val e164Phone = (PhoneNumbers.international(country.phoneCode, state.phone) as? PhoneInput.Valid)
            ?.number

        // Google sign-ups send no email or password; those fields stay unused on that path.
        if (state.googleEmail != null) {
            submitWithGoogle(state, country, e164Phone)
            return
        }

        val form = RegistrationForm(
            email = state.email,
            password = state.password,
            firstName = state.firstName,
            lastName = state.lastName,
            country = country.code,
            phone = e164Phone,
            referralCode = state.referralCode,
            marketingOptIn = state.marketingOptIn,
            partnerCode = state.partnerCode,
        )
        viewModelScope.launch {
            // viewModelScope uses Dispatchers.Main.immediate, so when called on the main thread
            // this busy flag is set before launch returns, and the busy check in next() sees it.
            _uiState.update { it.copy(generalError = null, busy = true) }
            when (val result = authRepository.register(form)) {
                is ApiResult.Success -> {
                    // The password is cleared only on success; a failure keeps it so the user can
                    // retry.
                    _uiState.update { it.copy(password = "", busy = false) }
                    // Only consumed once registration succeeds, so a retry after a failure still
                    // has the referral.
                    installReferrer.consume()
                }
                is ApiResult.Failure -> _uiState.update {
                    it.withFailure(result)
                }
            }
        }
    }

    /** The Google variant of [submit]; a rejected Google token drops the Google signup. */
    private fun submitWithGoogle(state: RegisterUiState, country: CountryDto, e164Phone: String?) {
        // The form has no email or password, since the Google sign-up's identity comes from the
        // profile staged in the repository.
        val form = GoogleRegistrationForm(
            firstName = state.firstName,
            lastName = state.lastName,
            country = country.code,
            phone = e164Phone,
            referralCode = state.referralCode,
            marketingOptIn = state.marketingOptIn,
            partnerCode = state.partnerCode,
        )
        viewModelScope.launch {
            _uiState.update { it.copy(generalError = null, busy = true) }
            when (val result = authRepository.registerWithGoogle(form)) {
                is ApiResult.Success -> when (result.data) {
                    SignInOutcome.SIGNED_IN -> {
                        _uiState.update { it.copy(busy = false) }
                        installReferrer.consume()
                    }
                    SignInOutcome.MFA_REQUIRED -> {
                        _uiState.update { it.copy(busy = false) }
                        _mfaRequired.send(Unit)
                    }
                    SignInOutcome.SIGNUP_REQUIRED -> _uiState.update {
                        // Reads what the server still needs from the staged profile; if nothing is
                        // staged, the missing list is empty.
                        val missing = authRepository.pendingGoogleSignup.value?.missing.orEmpty()
                        it.withMissingGoogleFields(missing)
                    }
                }
                // The staged Google token is no longer valid, so the Google signup is dropped.
                is ApiResult.Failure -> if (result.getErrorCode() == ErrorCode.INVALID_CREDENTIALS) {
                    authRepository.abandonGoogleSignup()
                    _uiState.update {
                        it.withoutGoogleSignup(UiText.Res(R.string.auth_google_again))
                    }
                } else {
                    // Any other failure keeps the Google sign-up, so the user can correct the form
                    // and submit again.
                    _uiState.update {
                        it.withFailure(result)
                    }
                }
            }
        }
    }
}
