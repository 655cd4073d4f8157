/*
 * Drives the settings sheet for biometric unlock by exposing a merged UI state and a one-shot
 * stream of ciphers that the screen must pass to a biometric prompt. The state has two sources:
 * the manager's enabled flag and a local flow holding transient busy and message values. Enabling
 * is a two-step exchange. setBiometric requests a cipher and emits it, the screen authenticates,
 * and then the screen calls onBiometricSuccess or onBiometricError to finish. Disabling needs no
 * prompt.
 */
package com.brinolix.client.feature.auth.passcode

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.lock.BiometricSupport
import com.brinolix.client.feature.auth.lock.PasscodeManager
import com.brinolix.client.feature.auth.ui.UiText
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.crypto.Cipher
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Backs the Settings passcode management sheet. It reads the biometric toggle
 * straight off [PasscodeManager] and drives the cipher exchange for
 * enabling/disabling biometrics.
 */
@HiltViewModel
class PasscodeSettingsViewModel @Inject constructor(
    private val passcodeManager: PasscodeManager,
    @ApplicationContext context: Context,
) : ViewModel() {

    /** Transient UI state (busy flag, message) merged into [uiState]. */
    private val _uiState = MutableStateFlow(PasscodeSettingsUiState())

    /** Whether the passcode screen should expose a biometric toggle on this device. */
    private val biometricAvailable: Boolean = BiometricSupport.isAvailable(context)

    /**
     * The toggle value always comes from passcodeManager and never from _uiState, so resetting
     * _uiState to defaults cannot flip the switch; biometricAvailable is fixed once at
     * construction.
     */
    val uiState: StateFlow<PasscodeSettingsUiState> =
        combine(passcodeManager.isBiometricEnabled, _uiState) { enabled, state ->
            state.copy(
                biometricAvailable = biometricAvailable,
                biometricEnabled = enabled,
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
            initialValue = PasscodeSettingsUiState(),
        )

    /** The cipher the screen should hand to `BiometricPrompt` for user confirmation. */
    private val _biometricRequests = Channel<Cipher>(Channel.CONFLATED)
    /**
     * With CONFLATED, only the latest cipher is kept, so a second enable request before the screen
     * collects replaces the unsent cipher instead of queuing it; receiveAsFlow hands each cipher
     * to a single collector.
     */
    val biometricRequests = _biometricRequests.receiveAsFlow()

    /**
     * Toggles biometric unlock. Enabling first obtains a cipher from the
     * passcode manager and hands it to the screen via [biometricRequests]; the
     * actual enrollment happens in [onBiometricSuccess]. Disabling turns
     * biometrics off immediately.
     */
    fun setBiometric(enabled: Boolean) {
        viewModelScope.launch {
            // Replacing the whole state object also clears any earlier message.
            _uiState.value = PasscodeSettingsUiState(busy = true)
            if (!enabled) {
                passcodeManager.disableBiometric()
                _uiState.value = PasscodeSettingsUiState()
                return@launch
            }
            val cipher = passcodeManager.biometricEnrollmentCipher()
            if (cipher == null) {
                _uiState.value = PasscodeSettingsUiState(message = UiText.Res(R.string.auth_biometric_unavailable))
            } else {
                // busy stays true until onBiometricSuccess or onBiometricError replaces the state.
                _biometricRequests.send(cipher)
            }
        }
    }

    /** Called by the screen after a successful biometric auth for enrollment. */
    fun onBiometricSuccess(cipher: Cipher) {
        viewModelScope.launch {
            val enrolled = passcodeManager.completeBiometricEnrollment(cipher)
            // Building a fresh state clears busy, and the manager's boolean result picks the
            // enabled or failed string.
            _uiState.value = PasscodeSettingsUiState(
                message = UiText.Res(
                    if (enrolled) R.string.auth_biometric_enabled else R.string.auth_biometric_failed,
                ),
            )
        }
    }

    /** Called by the screen when the biometric prompt errors or is cancelled. */
    fun onBiometricError(message: String?) {
        // A null message yields a state with no message, which still clears busy.
        _uiState.value = PasscodeSettingsUiState(message = message?.let(UiText::Plain))
    }

    private companion object {
        /**
         * The upstream flows stay collected for 5000 ms after the last subscriber leaves, so a
         * brief gap in collection does not restart them.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
