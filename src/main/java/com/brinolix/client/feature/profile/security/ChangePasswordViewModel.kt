/*
 * Drives a two-step password change: the form is checked on the client, then a one-time code is
 * requested and sent to the server together with the passwords. All screen state is one immutable
 * ChangePasswordUiState in a MutableStateFlow, and every handler replaces it through update and
 * copy. continueToCode has to run before confirm, because confirm returns early while there is no
 * challenge, and only sendCode stores one. The profile collector started in init keeps hasPassword
 * current, which decides whether the current password is required and whether it is sent.
 */
package com.brinolix.client.feature.profile.security

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.OtpPurpose
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.data.SecurityRepository
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.auth.data.resendAvailableAt
import com.brinolix.client.feature.auth.data.parseInstant
import com.brinolix.client.feature.profile.ui.UiText
import com.brinolix.client.feature.profile.ui.toUiText

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Смена пароля в два шага: форма, проверяемая на клиенте (заполненность, правила пароля,
 * новый не равен текущему, совпадение подтверждения), затем подтверждение одноразовым кодом.
 * Есть ли у аккаунта пароль, берём из профиля (`me`). Задачи запускаются в `viewModelScope`.
 */
@HiltViewModel
class ChangePasswordViewModel
@Inject
constructor(
	private val securityRepository: SecurityRepository,
	private val profileRepository: ProfileRepository,
) : ViewModel() {
	// The single source of truth for the screen; handlers never mutate it in place, they publish
	// whole new copies.
	private val _uiState = MutableStateFlow(ChangePasswordUiState())
	val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

	init {
		// Есть ли у аккаунта пароль, берём из профиля. Пока профиль не загружен, считаем,
		// что пароль есть. После завершения смены состояние не трогаем.
		viewModelScope.launch {
			// Collection lasts as long as viewModelScope. A null profile maps to hasPassword =
			// true, so the current-password field stays required.
			profileRepository.me.collect { me ->
				_uiState.update { state ->
					if (state.step == ChangePasswordStep.DONE) state else state.copy(hasPassword = me?.hasPassword ?: true)
				}
			}
		}
	}

	// Editing a field clears only that field's error and the general error, so other fields keep
	// their messages.
	fun onCurrentChange(value: String) {
		_uiState.update { it.copy(currentPassword = value, currentError = null, error = null) }
	}

	fun onNewChange(value: String) {
		_uiState.update { it.copy(newPassword = value, newError = null, error = null) }
	}

	fun onConfirmChange(value: String) {
		_uiState.update { it.copy(confirmPassword = value, confirmError = null, error = null) }
	}

	fun onCodeChange(value: String) {
		_uiState.update { it.copy(code = value, codeError = null, error = null) }
	}

	fun continueToCode() {
		val state = _uiState.value
		// Ignores presses while a code request or a confirm call is in flight.
		if (state.busy) return
		// The state is replaced only when a check fails, so all failing fields show their errors
		// at once.
		val withErrors = state.withFormErrors()
		if (withErrors.currentError != null || withErrors.newError != null || withErrors.confirmError != null) {
			_uiState.value = withErrors
			return
		}
		// Код запрашивается при переходе к его вводу (`OtpPurpose.CHANGE_PASSWORD`). Если он
		// уже выдан (пользователь вернулся на форму), повторно не запрашиваем; новый можно
		// получить через `resendCode`.
		if (state.challenge != null) {
			_uiState.update { it.copy(step = ChangePasswordStep.CODE) }
		} else {
			sendCode(moveToCode = true)
		}
	}

	/** Запрашивает новый код, не меняя текущий шаг. */
	fun resendCode() = sendCode(moveToCode = false)

	// Defaults to the typed code; a caller may pass a code directly instead.
	fun confirm(code: String = _uiState.value.code) {
		val state = _uiState.value
		val challenge = state.challenge ?: return
		// Sends only a complete code. For example, with codeLength 6 a 5-character entry returns
		// without any request.
		if (state.busy || code.length != challenge.codeLength) return
		// Текущий пароль отправляется, только если он у аккаунта есть; иначе пустая строка.
		val currentPassword = if (state.hasPassword) state.currentPassword else ""
		viewModelScope.launch {
			// Setting busy here blocks continueToCode and confirm until one of the result branches
			// clears it.
			_uiState.update { it.copy(busy = true, error = null, codeError = null) }
			when (
				val result =
					securityRepository.changePassword(
						challengeId = challenge.challengeId,
						code = code,
						currentPassword = currentPassword,
						newPassword = state.newPassword,
					)
			) {
				is ApiResult.Success -> {
					// Success builds a fresh state at DONE, dropping the passwords, code and
					// challenge; only hasPassword carries over, and the init collector leaves a
					// DONE state untouched.
					_uiState.update { ChangePasswordUiState(step = ChangePasswordStep.DONE, hasPassword = it.hasPassword) }
					// У аккаунта без пароля он теперь появился — обновляем профиль,
					// чтобы `hasPassword` стал актуальным.
					if (!state.hasPassword) profileRepository.refreshMe()
				}

				is ApiResult.Failure ->
					_uiState.update { current ->
						when (result.errorCode) {
							// The typed code is cleared but the challenge is kept, so after the
							// field is fixed, continueToCode goes straight back to the CODE step
							// without requesting a new code.
							ErrorCode.INVALID_CREDENTIALS -> {
								// Текущий пароль оказался неверным на финальном шаге. Зовём обратно
								// на форму с понятным сообщением под полем.
								current.copy(
									step = ChangePasswordStep.FORM,
									currentError = UiText.Res(R.string.profile_password_current_wrong),
									code = "",
									busy = false,
								)
							}

							ErrorCode.PASSWORD_TOO_WEAK -> {
								// Новый пароль сервер не принял — возвращаем на форму с ошибкой под полем.
								current.copy(step = ChangePasswordStep.FORM, newError = result.toUiText(), code = "", busy = false)
							}

							// Code errors keep the current step and clear the entry. The challenge
							// stays, so only resendCode fetches a new code.
							ErrorCode.OTP_INVALID,
							ErrorCode.OTP_EXPIRED,
							ErrorCode.OTP_TOO_MANY_ATTEMPTS,
							-> {
								val message = result.toUiText()
								current.copy(code = "", codeError = message, busy = false)
							}

							else -> {
								// Any other failure keeps the step and the typed code and shows a
								// general message.
								current.copy(error = result.toUiText(), busy = false)
							}
						}
					}
			}
		}
	}

	fun backToForm() {
		// Возврат на форму: очищаем введённый код и ошибки, выданный код сохраняется.
		_uiState.update { it.copy(step = ChangePasswordStep.FORM, code = "", codeError = null, error = null) }
	}

	// moveToCode separates the first request from continueToCode, which switches to CODE, from
	// resendCode, which keeps the step. Both share the busy flag.
	private fun sendCode(moveToCode: Boolean) {
		viewModelScope.launch {
			_uiState.update { it.copy(busy = true, error = null) }
			when (val result = securityRepository.requestCode(OtpPurpose.CHANGE_PASSWORD)) {
				is ApiResult.Success ->
					_uiState.update {
						// A new challenge clears the typed code, so a code entered for an earlier
						// challenge is not sent with the new challengeId.
						it.copy(
							busy = false,
							challenge = result.data,
							code = "",
							step = if (moveToCode) ChangePasswordStep.CODE else it.step,
							resendAvailableAt = parseInstant(result.data.resendAvailableAt),
						)
					}

				is ApiResult.Failure ->
					_uiState.update {
						// On failure the challenge is unchanged, and the previous resend time is
						// kept unless the error carries one.
						it.copy(busy = false, error = result.toUiText(), resendAvailableAt = result.resendAvailableAt ?: it.resendAvailableAt)
					}
			}
		}
	}
}
