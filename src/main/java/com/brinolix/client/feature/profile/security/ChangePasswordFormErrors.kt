/*
 * Client-side checks for the change-password form; each field gets an error when it fails and null
 * when it passes.
 */
package com.brinolix.client.feature.profile.security

import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.UiText

/** Проверяет поля формы на клиенте и проставляет ошибки под ними. */
internal fun ChangePasswordUiState.withFormErrors(): ChangePasswordUiState {
	val currentError = if (hasPassword && currentPassword.isEmpty()) UiText.Res(R.string.profile_error_required) else null
	val newError =
		when {
			// The rule check comes first, so a password that breaks the rules shows the rules
			// message even if it also equals the current one.
			!PasswordCheck.isValid(newPassword) -> UiText.Plural(R.plurals.profile_password_rules, 10)
			hasPassword && newPassword == currentPassword -> UiText.Res(R.string.profile_password_same)
			else -> null
		}
	val confirmError = if (confirmPassword != newPassword) UiText.Res(R.string.profile_password_mismatch) else null
	return copy(currentError = currentError, newError = newError, confirmError = confirmError)
}
