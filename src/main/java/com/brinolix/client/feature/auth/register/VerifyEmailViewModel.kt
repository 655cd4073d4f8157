/*
 * Runs an email verification screen. Whenever the repository reports verification as pending, it
 * resets the state and requests a code, then checks what the user types against the returned
 * challenge. Every result goes into one state flow that the UI observes. verify needs a challenge
 * from a successful send first, and postponing or a conflict on send ends verification through the
 * repository.
 */
package com.brinolix.client.feature.auth.register

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.data.AuthRepository
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.auth.data.resendAvailableAt
import com.brinolix.client.feature.auth.data.parseInstant
import com.brinolix.client.feature.auth.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class VerifyEmailViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(VerifyEmailUiState())
    val uiState: StateFlow<VerifyEmailUiState> = _uiState.asStateFlow()
    /**
     * Holds the latest send request so that a new pending signal can cancel it before the state is
     * reset.
     */
    private var sendJob: Job? = null

    init {
        viewModelScope.launch {
            authRepository.emailVerificationPending.collect { isPending ->
                sendJob?.cancel()
                if (isPending) {
                    _uiState.value = VerifyEmailUiState()
                    sendCode()
                }
            }
        }
    }

    fun onCodeChange(code: String) {
        _uiState.update { it.copy(code = code, error = null) }
    }

    fun sendCode() {
        // Ignores calls while a send is in flight, so repeated taps make only one request.
        if (_uiState.value.sending) return
        _uiState.update { it.copy(sending = true, error = null) }
        sendJob = viewModelScope.launch {
            when (val result = authRepository.requestEmailCode()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        sending = false,
                        challenge = result.data,
                        resendAvailableAt = parseInstant(result.data.resendAvailableAt),
                        code = "",
                    )
                }
                is ApiResult.Failure -> {
                    // A conflict ends verification through the repository instead of showing an
                    // error, and the state is left as it is.
                    if (result.errorCode == ErrorCode.CONFLICT) {
                        authRepository.finishEmailVerification()
                    } else {
                        // Other failures show an error and keep the previous resend time unless
                        // the failure carries a new one.
                        _uiState.update {
                            it.copy(
                                sending = false,
                                error = result.toUiText(),
                                resendAvailableAt = result.resendAvailableAt
                                    ?: it.resendAvailableAt,
                            )
                        }
                    }
                }
            }
        }
    }

    fun verify(code: String = _uiState.value.code) {
        val state = _uiState.value
        val challenge = state.challenge ?: return
        // Does nothing without a challenge, during a verify, or when the length is wrong; with
        // codeLength 6, a five-character code sends no request.
        if (state.verifying || code.length != challenge.codeLength) return
        viewModelScope.launch {
            _uiState.update { it.copy(verifying = true, error = null) }
            when (val result = authRepository.verifyEmail(challenge.challengeId, code)) {
                is ApiResult.Success -> _uiState.update { it.copy(verifying = false) }
                is ApiResult.Failure -> _uiState.update {
                    // A failed verify clears the entered code so the user retypes it, while
                    // success only clears the flag.
                    it.copy(verifying = false, code = "", error = result.toUiText())
                }
            }
        }
    }

    fun postpone() = authRepository.finishEmailVerification()
}
