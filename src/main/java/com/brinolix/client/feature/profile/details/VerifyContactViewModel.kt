/*
 * Runs one-time-code verification for a channel taken from the navigation route: a code is
 * requested when the view model is built, typed input is stored by onCodeChange, and verify
 * submits it against the current challenge. SMS uses the phone calls and every other channel uses
 * the email ones. State lives in one StateFlow updated by copy. Success is signalled through the
 * verified flow rather than through state.
 */
package com.brinolix.client.feature.profile.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.OtpChannel
import com.brinolix.client.core.model.OtpPurpose
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.data.SecurityRepository
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.auth.data.resendAvailableAt
import com.brinolix.client.feature.auth.data.parseInstant
import com.brinolix.client.feature.profile.navigation.VerifyContactRoute
import com.brinolix.client.feature.profile.ui.toUiText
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
class VerifyContactViewModel
@Inject
constructor(
    savedStateHandle: SavedStateHandle,
    private val securityRepository: SecurityRepository,
) : ViewModel() {

    // Falls back to email when the route's channel name matches no known channel.
    private val channel =
        OtpChannel.entries.firstOrNull { it.name == savedStateHandle.toRoute<VerifyContactRoute>().channel }
            ?: OtpChannel.EMAIL

    private val _uiState = MutableStateFlow(VerifyContactUiState(channel = channel))
    val uiState: StateFlow<VerifyContactUiState> = _uiState.asStateFlow()

    // Conflated, so send never suspends and an uncollected signal keeps only the latest Unit;
    // receiveAsFlow hands each signal to just one collector.
    private val _verified = Channel<Unit>(Channel.CONFLATED)
    val verified: Flow<Unit> = _verified.receiveAsFlow()

    init {
        sendCode()
    }

    fun onCodeChange(code: String) {
        _uiState.update { it.copy(code = code, error = null) }
    }

    fun sendCode() {
        // Drops a repeated call while a request is in flight.
        if (_uiState.value.sending) return

        viewModelScope.launch {
            _uiState.update { it.copy(error = null, sending = true) }
            val purpose = if (channel == OtpChannel.SMS) OtpPurpose.VERIFY_PHONE else OtpPurpose.VERIFY_EMAIL
            when (val result = securityRepository.requestCode(purpose, channel)) {
                is ApiResult.Success -> _uiState.update {
                    // A new challenge clears any code typed for the previous one.
                    it.copy(
                        challenge = result.data,
                        code = "",
                        sending = false,
                        resendAvailableAt = parseInstant(result.data.resendAvailableAt),
                    )
                }

                is ApiResult.Failure -> {
                    // A CONFLICT error emits verified, the same as a successful verify, without
                    // touching state.
                    if (result.errorCode == ErrorCode.CONFLICT) {
                        _verified.send(Unit)
                    } else {
                        // Keeps the earlier resend time when the failure carries none.
                        _uiState.update {
                            it.copy(
                                error = result.toUiText(),
                                sending = false,
                                resendAvailableAt = result.resendAvailableAt ?: it.resendAvailableAt,
                            )
                        }
                    }
                }
            }
        }
    }

    // The default reads the stored code, so a caller can pass a value before it reaches state.
    // Nothing is sent without a challenge or when the length differs: with codeLength 6, "1234"
    // returns early.
    fun verify(code: String = _uiState.value.code) {
        val state = _uiState.value
        val challenge = state.challenge ?: return
        if (state.verifying || code.length != challenge.codeLength) return

        viewModelScope.launch {
            _uiState.update { it.copy(error = null, verifying = true) }
            val result = if (channel == OtpChannel.SMS) {
                securityRepository.verifyPhone(challenge.challengeId, code)
            } else {
                securityRepository.verifyEmail(challenge.challengeId, code)
            }

            when (result) {
                is ApiResult.Success -> _verified.send(Unit)
                is ApiResult.Failure -> _uiState.update {
                    // A rejected code is cleared so it is re-entered in full, while the challenge
                    // is kept for another try.
                    it.copy(
                        code = "",
                        error = result.toUiText(),
                        verifying = false,
                    )
                }
            }
        }
    }
}
