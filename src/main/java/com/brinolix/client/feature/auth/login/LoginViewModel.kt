/*
 * Drives the login screen by keeping one LoginUiState in a state flow, changed only through
 * copy-updates, and by turning password and Google sign-in results into that state or into
 * one-shot signals. The starting email comes from the navigation route and the passwordless flag
 * is read once at construction, while the Google client id keeps streaming in from config for the
 * ViewModel's lifetime. Password login checks the fields locally before calling the repository.
 * Google login expects onGoogleStart first, then onGoogleResult with whatever the picker returned.
 */
package com.brinolix.client.feature.auth.login

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.FeatureFlag
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.data.AppConfigRepository
import com.brinolix.client.feature.auth.data.AuthRepository
import com.brinolix.client.feature.auth.data.SignInOutcome
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.auth.domain.EmailRules
import com.brinolix.client.feature.auth.flow.LoginRoute
import com.brinolix.client.feature.auth.google.GoogleIdResult
import com.brinolix.client.feature.auth.google.failureText
import com.brinolix.client.feature.auth.google.googleSignInMessage
import com.brinolix.client.feature.auth.ui.UiText
import com.brinolix.client.feature.auth.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State and logic for the Login screen. Exposes state and one-shot navigation signals
 * ([mfaRequired], [googleSignupRequired]) that the Composable collects.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val authRepository: AuthRepository,
    configRepository: AppConfigRepository,
) : ViewModel() {

    /**
     * A route without an email falls back to an empty field; the passwordless flag is read only
     * here, so a later flag change does not reach this screen.
     */
    private val _uiState = MutableStateFlow(
        LoginUiState(
            email = savedStateHandle.toRoute<LoginRoute>().email ?: "",
            codeLoginEnabled =
                configRepository.isEnabled(FeatureFlag.PASSWORDLESS_LOGIN),
        ),
    )
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    // One-shot navigation signals (CONFLATED: only the latest is kept while nothing collects).
    private val _mfaRequired = Channel<Unit>(Channel.CONFLATED)
    val mfaRequired = _mfaRequired.receiveAsFlow()
    private val _googleSignupRequired = Channel<Unit>(Channel.CONFLATED)
    val googleSignupRequired = _googleSignupRequired.receiveAsFlow()

    init {
        viewModelScope.launch {
            // This collect runs until viewModelScope is cancelled, so each new client id replaces
            // the previous one in state.
            configRepository.googleClientId.collect { clientId ->
                _uiState.update { it.copy(googleClientId = clientId) }
            }
        }
    }

    /**
     * Editing a field clears its own error and the general error but leaves the other field's
     * error in place.
     */
    fun onEmailChange(value: String) =
        _uiState.update { it.copy(email = value, emailError = null, error = null) }

    fun onPasswordChange(value: String) =
        _uiState.update { it.copy(password = value, passwordError = null, error = null) }

    /** Password login. Signals [mfaRequired] when a second factor is needed. */
    fun logIn() {
        val state = _uiState.value
        // Ignoring taps while a request runs keeps two logins from racing.
        if (state.busy) return
        val emailError =
            if (EmailRules.looksValid(state.email)) null else UiText.Res(R.string.auth_error_email_invalid)
        val passwordError =
            if (state.password.isEmpty()) UiText.Res(R.string.auth_error_password_required) else null
        // Both checks run before returning so every bad field shows at once; an empty email and an
        // empty password set both errors.
        if (emailError != null || passwordError != null) {
            _uiState.update { it.copy(emailError = emailError, passwordError = passwordError) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            // state is the snapshot taken before launch, so the credentials sent are the ones
            // present at the tap, even if the user keeps typing.
            when (val result = authRepository.login(state.email, state.password)) {
                is ApiResult.Success -> {
                    // The password is cleared on every success, including MFA_REQUIRED, before the
                    // signal is sent; any other successful outcome sends no signal.
                    _uiState.update { it.copy(loading = false, password = "") }
                    if (result.data == SignInOutcome.MFA_REQUIRED) {
                        _mfaRequired.send(Unit)
                    }
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(loading = false, error = loginMessage(result))
                }
            }
        }
    }

    /**
     * Call when the Google button is pressed. Returns false if the button should be ignored.
     */
    fun onGoogleStart(): Boolean {
        // Returns false while a password login runs, so the caller does not start the Google
        // picker.
        if (_uiState.value.busy) return false
        _uiState.update { it.copy(googleLoading = true, error = null) }
        return true
    }

    /** Signs in with the Google ID token, or shows why no token was obtained. */
    fun onGoogleResult(result: GoogleIdResult) {
        // Only a token is sent to the backend; any other result means no token was obtained and
        // becomes the shown error through failureText.
        when (result) {
            is GoogleIdResult.Token -> viewModelScope.launch {
                val signedIn = authRepository.signInWithGoogle(result.idToken)
                // googleLoading is cleared and the error set before any signal goes out, so a screen
                // reacting to the signal sees settled state.
                _uiState.update {
                    it.copy(
                        googleLoading = false,
                        error = (signedIn as? ApiResult.Failure)?.googleSignInMessage(),
                    )
                }
                // A failure gives null here and sends no signal, since its message was already set
                // above.
                when ((signedIn as? ApiResult.Success)?.data) {
                    SignInOutcome.MFA_REQUIRED -> _mfaRequired.send(Unit)
                    SignInOutcome.SIGNUP_REQUIRED -> _googleSignupRequired.send(Unit)
                    SignInOutcome.SIGNED_IN, null -> Unit
                }
            }
            else -> _uiState.update {
                it.copy(googleLoading = false, error = result.failureText())
            }
        }
    }

    /**
     * Three account codes get their own strings; every other code falls back to the failure's
     * generic text.
     */
    private fun loginMessage(failure: ApiResult.Failure): UiText = when (failure.errorCode) {
        ErrorCode.INVALID_CREDENTIALS -> UiText.Res(R.string.auth_error_invalid_credentials)
        ErrorCode.CLIENT_BLOCKED -> UiText.Res(R.string.auth_error_client_blocked)
        ErrorCode.CLIENT_CLOSED -> UiText.Res(R.string.auth_error_client_closed)
        else -> failure.toUiText()
    }
}
