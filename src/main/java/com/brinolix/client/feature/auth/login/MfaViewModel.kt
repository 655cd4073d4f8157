/*
 * Drives the MFA code screen. It seeds MfaUiState from the repository's pending challenge, then
 * verify and resend run repository calls in viewModelScope and fold their results back into the
 * state flow. When the repository returns null, or verification fails with an expired token, the
 * view model sends a one-shot signal on restart instead of changing state. Collectors read uiState
 * for rendering and restart to begin the flow again.
 */
package com.brinolix.client.feature.auth.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.data.AuthRepository
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.auth.data.resendAvailableAt
import com.brinolix.client.feature.auth.data.parseInstant
import com.brinolix.client.feature.auth.ui.DEFAULT_CODE_LENGTH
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

@HiltViewModel
class MfaViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(initialState())
    val uiState: StateFlow<MfaUiState> = _uiState.asStateFlow()

    // Signals that the MFA challenge was lost and the flow must restart.
    private val _restart = Channel<Unit>(Channel.CONFLATED)
    /**
     * The conflated channel keeps at most one unsent signal, so the one sent from init waits until
     * a collector subscribes.
     */
    val restart: Flow<Unit> = _restart.receiveAsFlow()

    init {
        // Arrived with no MFA pending — restart immediately.
        if (authRepository.pendingMfa.value == null) _restart.trySend(Unit)
    }

    /**
     * Any new input clears the previous error.
     */
    fun onCodeChange(code: String) = _uiState.update { it.copy(code = code, error = null) }

    fun verify(code: String = _uiState.value.code) {
        val state = _uiState.value
        // Submits only a complete code: with codeLength 6, "12345" returns without a request.
        if (state.verifying || code.length != state.codeLength) return
        viewModelScope.launch {
            _uiState.update { it.copy(verifying = true, error = null) }
            val result = authRepository.verifyMfa(code)
            when {
                // A null result is treated as a lost challenge rather than an error.
                result == null -> _restart.send(Unit)
                result is ApiResult.Success -> _uiState.update { it.copy(verifying = false) }
                result is ApiResult.Failure -> {
                    // An expired token abandons the pending challenge before signalling, so the
                    // restarted flow does not see a stale one.
                    if (result.errorCode == ErrorCode.TOKEN_EXPIRED) {
                        authRepository.abandonMfa()
                        _restart.send(Unit)
                    } else {
                        // The code is cleared so the user enters a fresh one.
                        _uiState.update { it.copy(verifying = false, code = "", error = result.toUiText()) }
                    }
                }
            }
        }
    }

    fun resend() {
        if (_uiState.value.resending) return
        viewModelScope.launch {
            _uiState.update { it.copy(resending = true, error = null) }
            when (val result = authRepository.resendMfaCode()) {
                null -> _restart.send(Unit)
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        resending = false,
                        destination = result.data.maskedDestination,
                        resendAvailableAt = parseInstant(result.data.resendAvailableAt),
                        code = "",
                    )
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

    fun abandon() = authRepository.abandonMfa()

    private fun initialState(): MfaUiState {
        // With nothing pending, the defaults are used (EMAIL_OTP, 6 digits), and init has already
        // queued a restart.
        val pending = authRepository.pendingMfa.value ?: return MfaUiState()
        val challenge = pending.challenge
        return MfaUiState(
            method = pending.method,
            destination = challenge?.maskedDestination,
            codeLength = challenge?.codeLength ?: DEFAULT_CODE_LENGTH,
            resendAvailableAt = parseInstant(challenge?.resendAvailableAt),
        )
    }
}
