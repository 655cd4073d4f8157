/*
 * Drives a three-step password reset screen: the user enters an email, receives a one-time code
 * challenge, then sends that code with a new password. All screen data lives in one immutable
 * state held in a MutableStateFlow; every handler replaces it through update copies, and the UI
 * observes the read-only StateFlow. requestCode must succeed before reset can do anything, because
 * reset returns early until a challenge is stored. Server failures go to the field error that
 * matches their error code, or to the general error otherwise.
 */
package com.brinolix.client.feature.auth.password

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.data.AuthRepository
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.auth.data.parseInstant
import com.brinolix.client.feature.auth.data.resendAvailableAt
import com.brinolix.client.feature.auth.domain.EmailRules
import com.brinolix.client.feature.auth.domain.PasswordRules
import com.brinolix.client.feature.auth.flow.ForgotPasswordRoute
import com.brinolix.client.feature.auth.ui.UiText
import com.brinolix.client.feature.auth.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** "Забыли пароль" -эймил, код из письма, новый пароль. */
@HiltViewModel
class ForgotPasswordViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * A route without an email starts the field as an empty string, which the email check then
     * rejects.
     */
    private val _uiState = MutableStateFlow(
        // Prefill email from the navigation route
        ForgotPasswordUiState(
            email = savedStateHandle.toRoute<ForgotPasswordRoute>().email.orEmpty(),
        ),
    )
    val uiState: StateFlow<ForgotPasswordUiState> = _uiState.asStateFlow()

    /**
     * Typing in a field clears that field's error and the general error, so old messages disappear
     * as soon as the user edits.
     */
    fun onEmailChange(value: String) =
        _uiState.update { it.copy(email = value, emailError = null, error = null) }

    fun onCodeChange(value: String) =
        _uiState.update { it.copy(code = value, codeError = null, error = null) }

    fun onPasswordChange(value: String) =
        _uiState.update { it.copy(newPassword = value, passwordError = null, error = null) }

    /** Шаг 1: запросить код сброса на почту. */
    fun requestCode() {
        // The email sent is taken from this snapshot, so edits made while the request runs do not
        // change it.
        val s = _uiState.value
        // While a request is in flight, extra taps are ignored, so no duplicate code emails are
        // sent.
        if (s.loading) return
        if (!EmailRules.looksValid(s.email)) {
            _uiState.update { it.copy(emailError = UiText.Res(R.string.auth_error_email_invalid)) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            when (val result = authRepository.requestPasswordReset(s.email)) {
                is ApiResult.Success -> _uiState.update {
                    // On success this stores the challenge and its parsed resend time, then moves
                    // to the CODE step.
                    withChallenge(it, result.data).copy(loading = false, step = ResetStep.CODE)
                }
                is ApiResult.Failure ->
                    _uiState.update { it.copy(loading = false, error = result.toUiText()) }
            }
        }
    }

    /** Переотправить код (с cooldown). */
    fun resendCode() {
        val s = _uiState.value
        // Resending has its own flag, so only another resend in progress blocks it.
        if (s.resending) return
        viewModelScope.launch {
            _uiState.update { it.copy(resending = true, error = null, codeError = null) }
            when (val result = authRepository.requestPasswordReset(s.email)) {
                is ApiResult.Success -> _uiState.update {
                    // The new challenge replaces the old one, and the typed code is cleared.
                    withChallenge(it, result.data).copy(resending = false, code = "")
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(
                        resending = false,
                        error = result.toUiText(),
                        resendAvailableAt = result.resendAvailableAt ?: it.resendAvailableAt,
                    )
                }
            }
        }
    }

    /** Шаг 2: подтвердить код + новый пароль. */
    fun reset() {
        val s = _uiState.value
        // Without a stored challenge, step 1 has not succeeded, so nothing is sent.
        val challenge = s.challenge ?: return
        if (s.loading) return

        val codeError = when {
            // The code must match the challenge length exactly; with codeLength 6, the input
            // "12345" sets a code error and no request is made.
            s.code.length != challenge.codeLength -> UiText.Res(R.string.auth_error_code_required)
            else -> null
        }
        val passwordError = if (PasswordRules.check(s.newPassword).valid) null
        else UiText.Res(R.string.auth_error_password_rules)
        // Both checks run before returning, so code and password errors can show together.
        if (codeError != null || passwordError != null) {
            _uiState.update { it.copy(codeError = codeError, passwordError = passwordError) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            // The challenge id comes from the snapshot taken when reset was called.
            when (val result = authRepository.resetPassword(challenge.challengeId, s.code, s.newPassword)) {
                is ApiResult.Success ->
                    _uiState.update {
                        // On success, code and password are wiped from the state.
                        it.copy(loading = false, step = ResetStep.DONE, code = "", newPassword = "")
                    }

                is ApiResult.Failure -> when (result.errorCode) {
                    // Weak password -> that field explicitly.
                    ErrorCode.PASSWORD_TOO_WEAK, ErrorCode.VALIDATION_FAILED ->
                        _uiState.update { it.copy(loading = false, passwordError = result.toUiText()) }

                    // An invalid, expired or over-tried code clears the typed code and shows the
                    // message under the code field.
                    ErrorCode.OTP_INVALID, ErrorCode.OTP_EXPIRED, ErrorCode.OTP_TOO_MANY_ATTEMPTS ->
                        _uiState.update { it.copy(loading = false, code = "", codeError = result.toUiText()) }

                    else -> _uiState.update { it.copy(loading = false, error = result.toUiText()) }
                }
            }
        }
    }

    /** Вернуться к шагу 1, чтоб перепечатать email. */
    fun editEmail() {
        // Dropping the challenge makes reset return early until a new code is requested; email and
        // new password are kept.
        _uiState.update {
            it.copy(step = ResetStep.EMAIL, challenge = null, code = "", codeError = null, error = null)
        }
    }

    /**
     * Shared by first request and resend so both store the challenge and resend time the same way.
     */
    private fun withChallenge(state: ForgotPasswordUiState, challenge: OtpChallengeDto): ForgotPasswordUiState =
        state.copy(
            challenge = challenge,
            error = null,
            resendAvailableAt = parseInstant(challenge.resendAvailableAt),
        )
}
