/*
 * Runs a six-digit passcode setup screen. Digits collect in a private buffer, and each full entry
 * is routed by the current stage: checking the existing passcode when one is set, then choosing a
 * new one, confirming it, and on first setup optionally enrolling biometrics. Screen state is
 * exposed as a StateFlow, while completion and the biometric prompt's cipher go out as one-shot
 * events through conflated channels. start must run first, because input is ignored until it has
 * read whether a passcode exists and set ready.
 */
package com.brinolix.client.feature.auth.passcode

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.gate.SessionNotices
import com.brinolix.client.feature.auth.gate.SignedOutNotice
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

@HiltViewModel
class CreatePasscodeViewModel @Inject constructor(
    private val passcodeManager: PasscodeManager,
    private val sessionRepository: SessionRepository,
    private val notices: SessionNotices,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreatePasscodeUiState())
    val uiState: StateFlow<CreatePasscodeUiState> = _uiState.asStateFlow()

    /**
     * Conflated, so sending never suspends and only the latest undelivered event is kept until the
     * screen collects it.
     */
    private val _finished = Channel<Unit>(Channel.CONFLATED)
    val finished: Flow<Unit> = _finished.receiveAsFlow()

    /**
     * The screen runs a biometric prompt with this cipher and reports back through
     * onBiometricSuccess or onBiometricError.
     */
    private val _biometricRequests = Channel<Cipher>(Channel.CONFLATED)
    val biometricRequests: Flow<Cipher> = _biometricRequests.receiveAsFlow()

    /**
     * entered holds the digits typed in the current stage, while newPasscode keeps the chosen code
     * from NEW through CONFIRM, and through BIOMETRIC_OFFER, until save stores it.
     */
    private var entered = ""
    private var newPasscode = ""

    /**
     * Resets the flow. Whether an existing passcode is being changed depends on
     * whether one is already set; in that case the current one is asked for first.
     */
    fun start() {
        entered = ""
        newPasscode = ""
        // Drains any event left from an earlier run, so a restarted flow does not finish at once
        // or reopen a prompt.
        _finished.tryReceive()
        _biometricRequests.tryReceive()
        _uiState.value = CreatePasscodeUiState()
        viewModelScope.launch {
            // Reads the flow's current value once and does not keep observing it.
            val changing = passcodeManager.isPasscodeSet.first()
            _uiState.value = CreatePasscodeUiState(
                ready = true,
                changing = changing,
                stage = if (changing) PasscodeStage.CURRENT else PasscodeStage.NEW,
            )
        }
    }

    fun onDigit(digit: Char) {
        val state = _uiState.value
        // Digits are dropped while a check or save is busy and on the biometric offer, where no
        // code is expected.
        if (!state.ready || state.busy || state.stage == PasscodeStage.BIOMETRIC_OFFER) return
        if (entered.length >= PasscodeRules.LENGTH) return
        entered += digit
        // Typing clears an error message but keeps a non-error one.
        _uiState.update {
            it.copy(
                enteredCount = entered.length,
                message = if (it.isError) null else it.message,
                isError = false,
            )
        }
        // The sixth digit hands the whole code to the stage handler, so a seventh can never be
        // buffered.
        if (entered.length == PasscodeRules.LENGTH) onComplete(entered)
    }

    fun onDelete() {
        // Unlike onDigit, this ignores ready and stage, and with an empty buffer it does nothing.
        if (_uiState.value.busy || entered.isEmpty()) return
        entered = entered.dropLast(1)
        _uiState.update { it.copy(enteredCount = entered.length, isError = false) }
    }

    fun enableBiometric() {
        viewModelScope.launch {
            // Busy stays set after a cipher is sent, until the prompt's outcome arrives through
            // onBiometricSuccess or onBiometricError.
            _uiState.update { it.copy(message = null, isError = false, busy = true) }
            val cipher = passcodeManager.biometricEnrollmentCipher()
            if (cipher == null) {
                _uiState.update {
                    it.copy(
                        message = UiText.Res(R.string.auth_biometric_unavailable),
                        isError = true,
                        busy = false,
                    )
                }
            } else {
                _biometricRequests.send(cipher)
            }
        }
    }

    fun onBiometricSuccess(cipher: Cipher) {
        viewModelScope.launch {
            // On success, save stores newPasscode, which confirm left holding the confirmed code.
            if (passcodeManager.completeBiometricEnrollment(cipher)) {
                save()
            } else {
                _uiState.update {
                    it.copy(
                        message = UiText.Res(R.string.auth_biometric_failed),
                        isError = true,
                        busy = false,
                    )
                }
            }
        }
    }

    /**
     * A null message clears both the message and the error flag.
     */
    fun onBiometricError(message: String?) {
        _uiState.update {
            it.copy(
                message = message?.let(UiText::Plain),
                isError = message != null,
                busy = false,
            )
        }
    }

    /** Finishes setup without enrolling biometric unlock. */
    fun skipBiometric() {
        viewModelScope.launch { save() }
    }

    private fun onComplete(code: String) {
        when (_uiState.value.stage) {
            PasscodeStage.CURRENT -> verifyCurrent(code)
            PasscodeStage.NEW -> acceptNew(code)
            PasscodeStage.CONFIRM -> confirm(code)
            PasscodeStage.BIOMETRIC_OFFER -> Unit
        }
    }

    /**
     * Checks the current passcode before a new one may be chosen; running out of
     * attempts signs the user out.
     */
    private fun verifyCurrent(code: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(busy = true) }
            // Busy is set before the check; Match and Wrong clear it through moveTo and fail.
            when (val result = passcodeManager.check(code)) {
                PasscodeCheck.Match -> moveTo(PasscodeStage.NEW)
                is PasscodeCheck.Wrong ->
                    fail(UiText.Res(R.string.auth_passcode_wrong, listOf(result.attemptsLeft)))
                // The notice is posted before signing out, and busy is left set, so no further
                // digits are accepted.
                PasscodeCheck.LockedOut -> {
                    notices.post(SignedOutNotice.TOO_MANY_ATTEMPTS)
                    sessionRepository.signOut()
                    passcodeManager.wipe()
                }
            }
        }
    }

    private fun acceptNew(code: String) {
        // A rejected code keeps the flow in NEW and empties the buffer through fail.
        if (PasscodeRules.isTooSimple(code)) {
            fail(UiText.Res(R.string.auth_passcode_too_simple))
            return
        }
        newPasscode = code
        moveTo(PasscodeStage.CONFIRM)
    }

    private fun confirm(code: String) {
        // For example, choosing 258147 and then typing 258148 returns to NEW with both buffers
        // cleared.
        if (code != newPasscode) {
            // A mismatch restarts from choosing a new passcode.
            newPasscode = ""
            entered = ""
            _uiState.update {
                it.copy(
                    stage = PasscodeStage.NEW,
                    enteredCount = 0,
                    message = UiText.Res(R.string.auth_passcode_mismatch),
                    isError = true,
                )
            }
            return
        }
        // Biometric unlock is only offered on first setup, not when changing a passcode.
        if (!_uiState.value.changing && BiometricSupport.isAvailable(context)) {
            moveTo(PasscodeStage.BIOMETRIC_OFFER)
        } else {
            viewModelScope.launch { save() }
        }
    }

    /**
     * Buffers are cleared only after setPasscode returns, and finished is sent last, once busy is
     * false.
     */
    private suspend fun save() {
        _uiState.update { it.copy(busy = true) }
        passcodeManager.setPasscode(newPasscode)
        newPasscode = ""
        entered = ""
        _uiState.update { it.copy(busy = false) }
        _finished.send(Unit)
    }

    /**
     * Also clears busy, which verifyCurrent set before its check.
     */
    private fun moveTo(stage: PasscodeStage) {
        entered = ""
        _uiState.update {
            it.copy(stage = stage, enteredCount = 0, message = null, isError = false, busy = false)
        }
    }

    /**
     * The stage is unchanged, so the next six digits retry the same step.
     */
    private fun fail(message: UiText) {
        entered = ""
        _uiState.update { it.copy(enteredCount = 0, message = message, isError = true, busy = false) }
    }
}
