/*
 * Helpers for the multi-step registration form that each return a modified copy of
 * RegisterUiState. They switch Google signup on and off, turn server responses into per-field
 * errors or a banner, and check one step locally. Server field names are matched to RegisterField
 * through wireName. When errors exist, the form moves to the earliest step that has one, ordered
 * by the enum ordinal of RegisterStep. Every failure path clears submitting so the form can be
 * submitted again.
 */
package com.brinolix.client.feature.auth.register

import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.data.PendingGoogleSignup
import com.brinolix.client.feature.auth.data.getErrorCode
import com.brinolix.client.feature.auth.data.getFieldMessages
import com.brinolix.client.feature.auth.domain.EmailRules
import com.brinolix.client.feature.auth.domain.PasswordRules
import com.brinolix.client.feature.auth.domain.PhoneInput
import com.brinolix.client.feature.auth.domain.PhoneNumbers
import com.brinolix.client.feature.auth.ui.UiText
import com.brinolix.client.feature.auth.ui.toUiText

/** Switches to a Google signup on the personal step, filling in names that are still blank. */
fun RegisterUiState.withGoogleSignup(pending: PendingGoogleSignup): RegisterUiState = copy(
    step = RegisterStep.PERSONAL,
    googleEmail = pending.email,
    firstName = if (firstName.isBlank()) pending.firstName ?: "" else firstName,
    lastName = if (lastName.isBlank()) pending.lastName ?: "" else lastName,
    fieldErrors = emptyMap(),
    error = null,
)

/** Leaves Google mode and shows an account-step error. */
fun RegisterUiState.withoutGoogleSignup(error: UiText? = null): RegisterUiState = copy(
    step = RegisterStep.ACCOUNT,
    googleEmail = null,
    error = error,
    fieldErrors = emptyMap(),
    submitting = false,
    googleInProgress = false,
)

/** Maps the server's missing-field names onto concrete form fields. */
fun RegisterUiState.withMissingGoogleFields(missing: List<String>): RegisterUiState {
    // Names with no matching wireName are dropped silently, so ["country", "foo"] becomes
    // [COUNTRY].
    val fields = missing.mapNotNull { name -> RegisterField.entries.find { it.wireName == name } }
    val errors = fields.associateWith { field ->
        when (field) {
            RegisterField.COUNTRY -> UiText.Res(R.string.auth_error_country_required)
            RegisterField.TERMS -> UiText.Res(R.string.auth_error_terms_required)
            else -> UiText.Res(R.string.auth_error_required)
        }
    }
    // If no name matched, errors is empty and the current step is kept. The generic banner below
    // then stands in for the field errors.
    val earliest = errors.keys.minByOrNull { it.step.ordinal }?.step ?: step
    return copy(
        step = earliest,
        fieldErrors = errors,
        error = if (errors.isEmpty()) UiText.Res(R.string.auth_error_generic) else null,
        submitting = false,
    )
}

/** Maps a submit failure onto field-level or banner-level feedback, jumping to the offending step. */
fun RegisterUiState.withFailure(failure: ApiResult.Failure): RegisterUiState {
    val errors = buildMap<RegisterField, UiText> {
        // Error-code mappings are put first. The server's per-field messages added below use
        // putIfAbsent, so they never replace these.
        when (failure.getErrorCode()) {
            ErrorCode.EMAIL_TAKEN -> put(RegisterField.EMAIL, UiText.Res(R.string.auth_error_email_taken))
            ErrorCode.PASSWORD_TOO_WEAK -> put(RegisterField.PASSWORD, failure.toUiText())
            ErrorCode.COUNTRY_NOT_ALLOWED -> put(RegisterField.COUNTRY, UiText.Res(R.string.auth_error_country_not_allowed))
            else -> Unit
        }
        // Server messages whose field name has no matching wireName are ignored.
        failure.getFieldMessages().forEach { (name, message) ->
            RegisterField.entries.find { it.wireName == name }?.let { putIfAbsent(it, UiText.Plain(message)) }
        }
    }
    // On a Google signup, account-step errors are not shown on their fields; the first one becomes the banner
    // when no other field errors remain.
    val jumpable = if (googleEmail != null) errors.filterKeys { it.step == RegisterStep.ACCOUNT } else emptyMap()
    // Example with googleEmail set and errors {EMAIL, FIRST_NAME}: jumpable is {EMAIL} and
    // actionable is {FIRST_NAME}, so the form moves to PERSONAL with no banner. With errors
    // {EMAIL} alone, actionable is empty and the email-taken text becomes the banner. With no
    // errors at all, the banner falls back to failure.toUiText().
    val actionable = errors - jumpable.keys
    return copy(
        step = actionable.keys.minByOrNull { it.step.ordinal }?.step ?: step,
        fieldErrors = actionable,
        error = if (actionable.isEmpty()) jumpable.values.firstOrNull() ?: failure.toUiText() else null,
        submitting = false,
    )
}

/** Errors for the fields of one step; empty when the step is valid. */
fun validateStep(state: RegisterUiState, step: RegisterStep): Map<RegisterField, UiText> = buildMap {
    // An empty map means the step passes; callers can test isEmpty() before advancing.
    when (step) {
        RegisterStep.ACCOUNT -> {
            // Email and password are only checked when not signing up with Google.
            if (state.googleEmail == null) {
                if (!EmailRules.looksValid(state.email)) put(RegisterField.EMAIL, UiText.Res(R.string.auth_error_email_invalid))
                if (!PasswordRules.check(state.password).valid) put(RegisterField.PASSWORD, UiText.Res(R.string.auth_error_password_rules))
            }
        }
        RegisterStep.PERSONAL -> {
            if (state.firstName.isBlank()) put(RegisterField.FIRST_NAME, UiText.Res(R.string.auth_error_required))
            if (state.lastName.isBlank()) put(RegisterField.LAST_NAME, UiText.Res(R.string.auth_error_required))
            val country = state.country
            // The phone is checked only after a country is chosen, because its dialing code comes
            // from country.phoneCode. Any result other than PhoneInput.Invalid passes.
            if (country == null) {
                put(RegisterField.COUNTRY, UiText.Res(R.string.auth_error_country_required))
            } else if (PhoneNumbers.international(country.phoneCode, state.phone) == PhoneInput.Invalid) {
                put(RegisterField.PHONE, UiText.Res(R.string.auth_error_phone_invalid))
            }
        }
        // The confirm step only requires the terms checkbox.
        RegisterStep.CONFIRM -> if (!state.acceptTerms) put(RegisterField.TERMS, UiText.Res(R.string.auth_error_terms_required))
    }
}
