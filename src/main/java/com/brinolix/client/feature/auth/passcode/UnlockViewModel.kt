/*
 * Drives an unlock screen where six typed digits are checked against a stored passcode, or a
 * biometric prompt unlocks through a cipher that the screen authenticates. Digits build up in a
 * private string, while the state flow exposes only how many are filled. A full code starts
 * verify, which marks the state busy so keypresses are ignored until a result arrives. Biometric
 * requests travel through a conflated channel: requestBiometric obtains a cipher, the screen
 * consumes it and reports back through onBiometricSuccess or onBiometricError. A lockout and an
 * explicit sign-out both post a notice before signing the session out.
 */
package com.brinolix.client.feature.auth.passcode

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.gate.SessionNotices
import com.brinolix.client.feature.auth.gate.SignedOutNotice
import com.brinolix.client.feature.auth.lock.AppLock
import com.brinolix.client.feature.auth.lock.BiometricCipher
import com.brinolix.client.feature.auth.lock.BiometricSupport
import com.brinolix.client.feature.auth.lock.PasscodeCheck
import com.brinolix.client.feature.auth.lock.PasscodeManager
import com.brinolix.client.feature.auth.lock.PasscodeRules
import com.brinolix.client.feature.auth.ui.UiText
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.crypto.Cipher
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State for the unlock screen: a six-digit passcode keypad plus biometric unlock.
 * [onShown] starts a biometric prompt when it is enabled and available on the device.
 * On a correct code or a successful biometric, [AppLock.unlock] is called.
 */
@HiltViewModel
class UnlockViewModel @Inject constructor(
    private val passcodeManager: PasscodeManager,
    private val appLock: AppLock,
    private val sessionRepository: SessionRepository,
    private val notices: SessionNotices,
    @param:ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * onShown and a passcode match replace this state wholesale with defaults, while every other
     * path copies only the fields it changes.
     */
    private val _uiState = MutableStateFlow(UnlockUiState())
    val uiState: StateFlow<UnlockUiState> = _uiState.asStateFlow()

    /** Biometric unlock cipher pending a system prompt the screen must show. */
    private val _biometricRequests = Channel<Cipher>(Channel.CONFLATED)
    /**
     * receiveAsFlow hands each cipher to a single collector, and the conflated channel keeps only
     * the newest unreceived cipher, so at most one prompt is ever pending.
     */
    val biometricRequests: Flow<Cipher> = _biometricRequests.receiveAsFlow()

    /**
     * Holds zero to six digits, capped by onDigit, and is cleared on show, on a match and on a
     * wrong code.
     */
    private var entered = ""

    /** Resets the screen and starts biometric unlock if it is enabled and available. */
    fun onShown() {
        entered = ""
        // Drop any biometric request left unconsumed.
        _biometricRequests.tryReceive()
        _uiState.value = UnlockUiState()
        viewModelScope.launch {
            // The user setting is read once through first(), and biometrics are offered only if it
            // is on and the device supports them; otherwise no prompt is requested.
            val enabled = passcodeManager.isBiometricEnabled.first() &&
                BiometricSupport.isAvailable(context)
            _uiState.update { it.copy(biometricEnabled = enabled) }
            if (enabled) requestBiometric()
        }
    }

    fun onDigit(digit: Char) {
        val state = _uiState.value
        // Taps are ignored while a check runs or once six digits are held. For example, with 12345
        // entered, a tap on 6 makes enteredCount 6 and starts verify.
        if (state.busy || entered.length >= PasscodeRules.LENGTH) return
        entered += digit
        _uiState.update { it.copy(enteredCount = entered.length, isError = false) }
        if (entered.length == PasscodeRules.LENGTH) verify(entered)
    }

    fun onDelete() {
        // Deleting from empty input does nothing, and clearing isError drops the error styling as
        // soon as the user edits.
        if (_uiState.value.busy || entered.isEmpty()) return
        entered = entered.dropLast(1)
        _uiState.update { it.copy(enteredCount = entered.length, isError = false) }
    }

    fun requestBiometric() {
        viewModelScope.launch {
            // Ready hands the cipher to the screen. Invalidated and Unavailable both hide the
            // biometric option, but only Invalidated shows a message.
            when (val cipher = passcodeManager.biometricUnlockCipher()) {
                is BiometricCipher.Ready -> _biometricRequests.send(cipher.cipher)
                BiometricCipher.Invalidated -> _uiState.update {
                    // Biometric key no longer valid: hide the option and tell the user.
                    it.copy(
                        message = UiText.Res(R.string.auth_biometric_changed),
                        isError = false,
                        biometricEnabled = false,
                    )
                }
                BiometricCipher.Unavailable -> _uiState.update { it.copy(biometricEnabled = false) }
            }
        }
    }

    fun onBiometricSuccess(cipher: Cipher) {
        viewModelScope.launch {
            // Only a true result unlocks; otherwise an error is shown and the keypad stays usable.
            if (passcodeManager.completeBiometricUnlock(cipher)) {
                appLock.unlock()
            } else {
                _uiState.update {
                    it.copy(
                        message = UiText.Res(R.string.auth_biometric_failed),
                        isError = true,
                    )
                }
            }
        }
    }

    /**
     * A null message leaves the state unchanged.
     */
    fun onBiometricError(message: String?) {
        // Shows the prompt's error text, if any.
        message?.let {
            _uiState.update { s -> s.copy(message = UiText.Plain(it), isError = true) }
        }
    }

    /** Signs out, posting a passcode-reset notice. */
    fun signOut() {
        viewModelScope.launch {
            // The notice comes first, then the sign-out, then the passcode is wiped so the next
            // sign-in sets a new one; the lockout path uses the same order.
            notices.post(SignedOutNotice.PASSCODE_RESET)
            sessionRepository.signOut()
            passcodeManager.wipe()
        }
    }

    private fun verify(code: String) {
        viewModelScope.launch {
            // Setting busy blocks onDigit and onDelete while the suspending check runs.
            _uiState.update { it.copy(busy = true) }
            when (val result = passcodeManager.check(code)) {
                PasscodeCheck.Match -> {
                    entered = ""
                    _uiState.value = UnlockUiState()
                    appLock.unlock()
                }
                is PasscodeCheck.Wrong -> {
                    // The digits and busy are cleared so the user can retry. attemptsLeft becomes
                    // the string's format argument, so 2 shows a message carrying 2.
                    entered = ""
                    _uiState.update {
                        it.copy(
                            busy = false,
                            enteredCount = 0,
                            isError = true,
                            message = UiText.Res(R.string.auth_passcode_wrong, listOf(result.attemptsLeft)),
                        )
                    }
                }
                // This branch leaves busy true and the digits in place, so the keypad stays
                // blocked while the session signs out.
                PasscodeCheck.LockedOut -> {
                    // Out of guesses: drop the session and the passcode for a fresh sign-in.
                    notices.post(SignedOutNotice.TOO_MANY_ATTEMPTS)
                    sessionRepository.signOut()
                    passcodeManager.wipe()
                }
            }
        }
    }
}
