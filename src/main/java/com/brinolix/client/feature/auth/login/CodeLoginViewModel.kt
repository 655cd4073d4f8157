/*
 * Runs a two-step passwordless login: sendCode checks the email and asks the repository for a
 * challenge, then verify submits the typed code against that challenge's id. All screen data lives
 * in one StateFlow, and the loading flag is the shared guard that drops new requests while one is
 * running. verify does nothing until sendCode has stored a challenge. An MFA requirement is sent
 * as a one-off event rather than as state.
 */
package com.brinolix.client.feature.auth.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.data.AuthRepository
import com.brinolix.client.feature.auth.data.SignInOutcome
import com.brinolix.client.feature.auth.data.parseInstant
import com.brinolix.client.feature.auth.data.resendAvailableAt
import com.brinolix.client.feature.auth.domain.EmailRules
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
 * ViewModel for the two-step passwordless (code) login flow.
 * While [CodeLoginUiState.challenge] is null the form is in the "enter email"
 * step; once set, the "enter code" step is shown.
 */
@HiltViewModel
class CodeLoginViewModel @Inject constructor(private val authRepository: AuthRepository) :
    ViewModel() {

    private val _uiState = MutableStateFlow(CodeLoginUiState())
    val uiState: StateFlow<CodeLoginUiState> = _uiState.asStateFlow()

    /**
     * The conflated channel holds at most one unsent signal. An MFA event raised while no
     * collector is active is delivered once, to the next collector.
     */
    private val _mfaRequired = Channel<Unit>(Channel.CONFLATED)
    val mfaRequired: Flow<Unit> = _mfaRequired.receiveAsFlow()

    fun onEmailChange(value: String) {
        _uiState.update { it.copy(email = value, emailError = null, error = null) }
    }

    fun onCodeChange(value: String) {
        _uiState.update { it.copy(code = value, error = null) }
    }

    fun sendCode() {
        // This snapshot's email is the one sent, even if the field is edited while the request
        // runs.
        val state = _uiState.value
        // Ignores repeated taps while an earlier request is still marked loading.
        if (state.loading) return
        if (!EmailRules.looksValid(state.email)) {
            _uiState.update {
                it.copy(emailError = UiText.Res(R.string.auth_error_email_invalid))
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(error = null, loading = true) }
            when (val outcome = authRepository.startPasswordless(state.email)) {
                is ApiResult.Success ->
                    _uiState.update {
                        // A new challenge clears any old code, so digits typed for a previous
                        // challenge are never submitted.
                        it.copy(
                            challenge = outcome.data,
                            code = "",
                            loading = false,
                            resendAvailableAt = parseInstant(outcome.data.resendAvailableAt),
                        )
                    }

                is ApiResult.Failure ->
                    _uiState.update {
                        it.copy(
                            loading = false,
                            error = outcome.toUiText(),
                            // Use the server's cooldown hint when given, else keep the previous one.
                            resendAvailableAt = outcome.resendAvailableAt ?: it.resendAvailableAt,
                        )
                    }
            }
        }
    }

    /**
     * The default reads the typed code; callers can pass a complete code directly instead.
     */
    fun verify(code: String = _uiState.value.code) {
        val state = _uiState.value
        val challenge = state.challenge ?: return
        // With a codeLength of 6, a 5-character code returns here without a request.
        if (state.loading || code.length != challenge.codeLength) return
        viewModelScope.launch {
            _uiState.update { it.copy(error = null, loading = true) }
            when (val outcome = authRepository.verifyPasswordless(challenge.challengeId, code)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(loading = false) }
                    // Only MFA_REQUIRED emits; other success outcomes just end loading.
                    if (outcome.data == SignInOutcome.MFA_REQUIRED) _mfaRequired.send(Unit)
                }

                is ApiResult.Failure ->
                    _uiState.update {
                        // The failed code is cleared so the next attempt starts empty.
                        it.copy(loading = false, error = outcome.toUiText(), code = "")
                    }
            }
        }
    }

    /** Back up to the enter-email step. */
    fun editEmail() {
        // email and resendAvailableAt are kept, so the field stays filled and the cooldown still
        // applies.
        _uiState.update { it.copy(challenge = null, code = "", error = null) }
    }
}
