/*
 * Drives a flow that turns multi-factor sign-in on or off by requesting a one-time code and then
 * confirming it. Edits made on this screen live in a private state flow, which is merged with the
 * profile from the repository to form the exposed uiState. Callers pick a method, then call start
 * with an action, which requests a code. They then call confirm with the entered code. Cancel, or
 * a successful confirm, resets to a fresh state that keeps only the chosen method. A busy flag
 * stops a new request while another is running.
 */
package com.brinolix.client.feature.profile.security

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.MfaMethod
import com.brinolix.client.core.model.OtpChannel
import com.brinolix.client.core.model.OtpPurpose
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.data.SecurityRepository
import com.brinolix.client.feature.auth.data.resendAvailableAt
import com.brinolix.client.feature.auth.data.parseInstant
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TwoFactorViewModel @Inject constructor(
    private val securityRepository: SecurityRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {

    /**
     * Holds all screen state except the profile, which uiState copies in as `me` on each emission.
     */
    private val local = MutableStateFlow(TwoFactorUiState())

    /**
     * Upstream flows are collected only while observed, and collection stops five seconds after
     * the last subscriber leaves.
     */
    val uiState: StateFlow<TwoFactorUiState> = local.combine(profileRepository.me) { state, me ->
        state.copy(me = me)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), TwoFactorUiState())

    init {
        // Refreshes the profile once so that me emits current data.
        viewModelScope.launch { profileRepository.refreshMe() }
    }

    fun selectMethod(method: MfaMethod) {
        local.update { it.copy(method = method, error = null) }
    }

    fun onCodeChange(code: String) {
        local.update { it.copy(code = code, error = null) }
    }

    fun start(action: TwoFactorAction) {
        // Clears any earlier challenge and code so that confirm cannot reuse them for the new
        // action.
        local.update { it.copy(action = action, challenge = null, code = "", error = null) }
        sendCode()
    }

    fun sendCode() {
        val state = local.value
        // Without a chosen action there is no purpose to request a code for.
        val action = state.action ?: return
        if (state.busy) return
        val purpose = when (action) {
            // Enabling sends by SMS only for SMS_OTP and by email for every other method, while
            // disabling passes no channel.
            TwoFactorAction.ENABLE -> OtpPurpose.ENABLE_MFA to if (state.method == MfaMethod.SMS_OTP) OtpChannel.SMS else OtpChannel.EMAIL
            TwoFactorAction.DISABLE -> OtpPurpose.DISABLE_MFA to null
        }
        viewModelScope.launch {
            local.update { it.copy(error = null, busy = true) }
            when (val result = securityRepository.requestCode(purpose.first, purpose.second)) {
                is ApiResult.Success -> local.update {
                    it.copy(
                        busy = false,
                        challenge = result.data,
                        code = "",
                        resendAvailableAt = parseInstant(result.data.resendAvailableAt),
                    )
                }

                is ApiResult.Failure -> local.update {
                    it.copy(
                        busy = false,
                        error = result.toUiText(),
                        resendAvailableAt = result.resendAvailableAt ?: it.resendAvailableAt,
                    )
                }
            }
        }
    }

    fun confirm(code: String = local.value.code) {
        val state = local.value
        val action = state.action ?: return
        val challenge = state.challenge ?: return
        // Submits only when the code length matches the challenge, so a 6-digit challenge ignores
        // a 5-digit entry.
        if (state.busy || code.length != challenge.codeLength) return
        viewModelScope.launch {
            local.update { it.copy(error = null, busy = true) }
            when (val result = when (action) {
                TwoFactorAction.ENABLE -> securityRepository.enableMfa(challenge.challengeId, code, state.method)
                TwoFactorAction.DISABLE -> securityRepository.disableMfa(challenge.challengeId, code)
            }) {
                is ApiResult.Success -> local.update {
                    // Success resets the whole flow, keeping only the method selection.
                    TwoFactorUiState(method = it.method)
                }

                is ApiResult.Failure -> local.update {
                    // Clears the entered code so the user types a fresh one.
                    it.copy(busy = false, code = "", error = result.toUiText())
                }
            }
        }
    }

    fun cancel() {
        // Drops the action, challenge, code and error together.
        local.update { TwoFactorUiState(method = it.method) }
    }

    private companion object {
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
