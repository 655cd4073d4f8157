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
import com.brinolix.client.feature.auth.data.PendingGoogleSignup
import com.brinolix.client.feature.auth.data.RegistrationForm
import com.brinolix.client.feature.auth.data.SignInOutcome
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.auth.data.fieldMessages
import com.brinolix.client.feature.auth.domain.EmailRules
import com.brinolix.client.feature.auth.domain.PasswordRules
import com.brinolix.client.feature.auth.domain.PhoneInput
import com.brinolix.client.feature.auth.domain.PhoneNumbers
import com.brinolix.client.feature.auth.google.GoogleIdResult
import com.brinolix.client.feature.auth.google.failureText
import com.brinolix.client.feature.auth.google.googleSignInMessage
import com.brinolix.client.feature.auth.ui.UiText
import com.brinolix.client.feature.auth.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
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
@HiltViewModel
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
            _uiState.update { it.copy(legalDocuments = docs) }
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
        _uiState.update { it.transform().copy(fieldErrors = it.fieldErrors - field, error = null) }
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
                it.copy(step = RegisterStep.PERSONAL, error = null)
            }
            RegisterStep.PERSONAL -> _uiState.update {
                it.copy(step = RegisterStep.CONFIRM, error = null)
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
                    _uiState.update { it.copy(step = RegisterStep.ACCOUNT, error = null) }
                }
                true
            }
            RegisterStep.CONFIRM -> {
                _uiState.update { it.copy(step = RegisterStep.PERSONAL, error = null) }
                true
            }
        }
    }

    /** Marks a Google sign-in as started; returns false while [RegisterUiState.busy]. */
    fun onGoogleStart(): Boolean {
        if (_uiState.value.busy) return false
        // googleLoading is set back to false on every outcome path of onGoogleResult.
        _uiState.update { it.copy(error = null, googleLoading = true) }
        return true
    }

    /** Handles the outcome of the Google credential request. */
    fun onGoogleResult(result: GoogleIdResult) {
        // Any result other than a token, such as a cancel or error, ends the attempt and shows its
        // failure text.
        if (result !is GoogleIdResult.Token) {
            _uiState.update { it.copy(error = result.failureText(), googleLoading = false) }
            return
        }
        viewModelScope.launch {
            when (val res = authRepository.signInWithGoogle(result.idToken)) {
                is ApiResult.Success -> when (res.data) {
                    SignInOutcome.SIGNED_IN ->
                        _uiState.update { it.copy(googleLoading = false) }
                    SignInOutcome.MFA_REQUIRED -> {
                        _uiState.update { it.copy(googleLoading = false) }
                        _mfaRequired.send(Unit)
                    }
                    SignInOutcome.SIGNUP_REQUIRED -> {
                        // After SIGNUP_REQUIRED the repository is expected to hold the staged
                        // profile. If it holds nothing, the user is asked to try Google again
                        // rather than being moved into the Google form.
                        val staged = authRepository.pendingGoogleSignup.value
                        _uiState.update {
                            val done = it.copy(googleLoading = false)
                            if (staged != null) {
                                done.withGoogleSignup(staged)
                            } else {
                                done.copy(error = UiText.Res(R.string.auth_google_again))
                            }
                        }
                    }
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(error = res.googleSignInMessage(), googleLoading = false)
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
            countryCode = country.code,
            phone = e164Phone,
            referralCode = state.referralCode,
            marketingOptIn = state.marketingOptIn,
            partnerCode = state.partnerCode,
        )
        viewModelScope.launch {
            // viewModelScope uses Dispatchers.Main.immediate, so when called on the main thread
            // the submitting flag is set before launch returns, and the busy check in next() sees it.
            _uiState.update { it.copy(error = null, submitting = true) }
            when (val result = authRepository.register(form)) {
                is ApiResult.Success -> {
                    // The password is cleared only on success; a failure keeps it so the user can
                    // retry.
                    _uiState.update { it.copy(password = "", submitting = false) }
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
            countryCode = country.code,
            phone = e164Phone,
            referralCode = state.referralCode,
            marketingOptIn = state.marketingOptIn,
            partnerCode = state.partnerCode,
        )
        viewModelScope.launch {
            _uiState.update { it.copy(error = null, submitting = true) }
            when (val result = authRepository.registerWithGoogle(form)) {
                // Nothing is parked any more, so the Google sign-up has to start again.
                null -> _uiState.update {
                    it.withoutGoogleSignup(UiText.Res(R.string.auth_google_again))
                }
                is ApiResult.Success -> when (result.data) {
                    SignInOutcome.SIGNED_IN -> {
                        _uiState.update { it.copy(submitting = false) }
                        installReferrer.consume()
                    }
                    SignInOutcome.MFA_REQUIRED -> {
                        _uiState.update { it.copy(submitting = false) }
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
                is ApiResult.Failure -> if (result.errorCode == ErrorCode.INVALID_CREDENTIALS) {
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

// Helpers for the multi-step registration form that each return a modified copy of
// RegisterUiState. They switch Google signup on and off, turn server responses into per-field
// errors or a banner, and check one step locally. Server field names are matched to RegisterField
// through wireName. When errors exist, the form moves to the earliest step that has one, ordered
// by the enum ordinal of RegisterStep. Every failure path clears submitting so the form can be
// submitted again.

/** Switches to a Google signup on the personal step, filling in names that are still blank. */
fun RegisterUiState.withGoogleSignup(pending: PendingGoogleSignup): RegisterUiState = copy(
    step = RegisterStep.PERSONAL,
    googleEmail = pending.email,
    firstName = if (firstName.isBlank()) pending.firstName ?: "" else firstName,
    lastName = if (lastName.isBlank()) pending.lastName ?: "" else lastName,
    fieldErrors = emptyMap(),
    error = null,
)

/** Leaves Google mode and shows an account-step error. */
fun RegisterUiState.withoutGoogleSignup(error: UiText? = null): RegisterUiState = copy(
    step = RegisterStep.ACCOUNT,
    googleEmail = null,
    error = error,
    fieldErrors = emptyMap(),
    submitting = false,
    googleLoading = false,
)

/** Maps the server's missing-field names onto concrete form fields. */
fun RegisterUiState.withMissingGoogleFields(missing: List<String>): RegisterUiState {
    // Names with no matching wireName are dropped silently, so ["country", "foo"] becomes
    // [COUNTRY].
    val fields = missing.mapNotNull { name -> RegisterField.entries.find { it.wireName == name } }
    val errors = fields.associateWith { field ->
        when (field) {
            RegisterField.COUNTRY -> UiText.Res(R.string.auth_error_country_required)
            RegisterField.TERMS -> UiText.Res(R.string.auth_error_terms_required)
            else -> UiText.Res(R.string.auth_error_required)
        }
    }
    // If no name matched, errors is empty and the current step is kept. The generic banner below
    // then stands in for the field errors.
    val earliest = errors.keys.minByOrNull { it.step.ordinal }?.step ?: step
    return copy(
        step = earliest,
        fieldErrors = errors,
        error = if (errors.isEmpty()) UiText.Res(R.string.auth_error_generic) else null,
        submitting = false,
    )
}

/** Maps a submit failure onto field-level or banner-level feedback, jumping to the offending step. */
fun RegisterUiState.withFailure(failure: ApiResult.Failure): RegisterUiState {
    val errors = buildMap<RegisterField, UiText> {
        // Error-code mappings are put first. The server's per-field messages added below use
        // putIfAbsent, so they never replace these.
        when (failure.errorCode) {
            ErrorCode.EMAIL_TAKEN -> put(RegisterField.EMAIL, UiText.Res(R.string.auth_error_email_taken))
            ErrorCode.PASSWORD_TOO_WEAK -> put(RegisterField.PASSWORD, failure.toUiText())
            ErrorCode.COUNTRY_NOT_ALLOWED -> put(RegisterField.COUNTRY, UiText.Res(R.string.auth_error_country_not_allowed))
            else -> Unit
        }
        // Server messages whose field name has no matching wireName are ignored.
        failure.fieldMessages.forEach { (name, message) ->
            RegisterField.entries.find { it.wireName == name }?.let { putIfAbsent(it, UiText.Plain(message)) }
        }
    }
    // On a Google signup, account-step errors are not shown on their fields; the first one becomes the banner
    // when no other field errors remain.
    val jumpable = if (googleEmail != null) errors.filterKeys { it.step == RegisterStep.ACCOUNT } else emptyMap()
    // Example with googleEmail set and errors {EMAIL, FIRST_NAME}: jumpable is {EMAIL} and
    // actionable is {FIRST_NAME}, so the form moves to PERSONAL with no banner. With errors
    // {EMAIL} alone, actionable is empty and the email-taken text becomes the banner. With no
    // errors at all, the banner falls back to failure.toUiText().
    val actionable = errors - jumpable.keys
    return copy(
        step = actionable.keys.minByOrNull { it.step.ordinal }?.step ?: step,
        fieldErrors = actionable,
        error = if (actionable.isEmpty()) jumpable.values.firstOrNull() ?: failure.toUiText() else null,
        submitting = false,
    )
}

/** Errors for the fields of one step; empty when the step is valid. */
fun validateStep(state: RegisterUiState, step: RegisterStep): Map<RegisterField, UiText> = buildMap {
    // An empty map means the step passes; callers can test isEmpty() before advancing.
    when (step) {
        RegisterStep.ACCOUNT -> {
            // Email and password are only checked when not signing up with Google.
            if (state.googleEmail == null) {
                if (!EmailRules.looksValid(state.email)) put(RegisterField.EMAIL, UiText.Res(R.string.auth_error_email_invalid))
                if (!PasswordRules.check(state.password).valid) put(RegisterField.PASSWORD, UiText.Res(R.string.auth_error_password_rules))
            }
        }
        RegisterStep.PERSONAL -> {
            if (state.firstName.isBlank()) put(RegisterField.FIRST_NAME, UiText.Res(R.string.auth_error_required))
            if (state.lastName.isBlank()) put(RegisterField.LAST_NAME, UiText.Res(R.string.auth_error_required))
            val country = state.country
            // The phone is checked only after a country is chosen, because its dialing code comes
            // from country.phoneCode. Any result other than PhoneInput.Invalid passes.
            if (country == null) {
                put(RegisterField.COUNTRY, UiText.Res(R.string.auth_error_country_required))
            } else if (PhoneNumbers.international(country.phoneCode, state.phone) == PhoneInput.Invalid) {
                put(RegisterField.PHONE, UiText.Res(R.string.auth_error_phone_invalid))
            }
        }
        // The confirm step only requires the terms checkbox.
        RegisterStep.CONFIRM -> if (!state.acceptTerms) put(RegisterField.TERMS, UiText.Res(R.string.auth_error_terms_required))
    }
}
