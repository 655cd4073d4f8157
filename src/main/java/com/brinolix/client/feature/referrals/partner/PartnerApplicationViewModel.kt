/*
 * Keeps the partner-application form in one StateFlow that the field handlers and submit update.
 * Edits replace the input and clear that field's errors; submit validates locally, sends one
 * request through the repository, and folds the outcome, including per-field server details, back
 * into state.
 */
package com.brinolix.client.feature.referrals.partner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.PartnerApplicationRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.data.ReferralRepository
import com.brinolix.client.feature.referrals.ui.UiText
import com.brinolix.client.feature.referrals.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PartnerApplicationViewModel @Inject constructor(
    private val repository: ReferralRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PartnerApplicationUiState())
    val uiState: StateFlow<PartnerApplicationUiState> = _uiState.asStateFlow()

    fun onExperienceChange(value: String) = edit(PartnerField.EXPERIENCE) { it.copy(experience = value) }
    fun onAudienceChange(value: String) = edit(PartnerField.AUDIENCE) { it.copy(audience = value) }
    fun onLinksChange(value: String) = edit(PartnerField.LINKS) { it.copy(links = value) }
    fun onMessageChange(value: String) = edit(PartnerField.MESSAGE) { it.copy(message = value) }

    /** Digits only, capped at six. */
    fun onExpectedClientsChange(value: String) =
        edit(PartnerField.EXPECTED_CLIENTS) { it.copy(expectedClients = value.filter(Char::isDigit).take(MAX_DIGITS)) }

    /**
     * Clears only the edited field's client and server errors plus the general error, so messages
     * on other fields stay until those fields change.
     */
    private fun edit(field: PartnerField, change: (PartnerFormInput) -> PartnerFormInput) {
        _uiState.update {
            it.copy(
                input = change(it.input),
                fieldErrors = it.fieldErrors - field,
                serverErrors = it.serverErrors - field,
                error = null,
            )
        }
    }

    fun submit() {
        val state = _uiState.value
        // Blocks a second request while one is in flight, and any resend once the application has
        // been accepted.
        if (state.submitting || state.submitted) return

        val errors = PartnerForm.validate(state.input)
        val request = PartnerForm.toRequest(state.input)
        // A validation error or a null request stops the send; the new map replaces all earlier
        // client errors, while server errors stay as they were.
        if (errors.isNotEmpty() || request == null) {
            _uiState.update { it.copy(fieldErrors = errors) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true, error = null) }
            when (val result = repository.applyAsPartner(request)) {
                is ApiResult.Success -> _uiState.update { it.copy(submitting = false, submitted = true) }
                is ApiResult.Failure -> _uiState.update { it.withFailure(result) }
            }
        }
    }

    /** Maps the server's error `details` back to the matching form fields; a conflict,
     * or a failure with no field details, becomes a general error message. */
    private fun PartnerApplicationUiState.withFailure(failure: ApiResult.Failure): PartnerApplicationUiState {
        val error = (failure as? ApiResult.Failure.Http)?.error
        // A failure that is not Http has no error body, so it yields no field errors and falls
        // through to the general message below.
        val serverErrors = (error?.details ?: emptyList())
            .mapNotNull { detail ->
                val field = PartnerField.entries.firstOrNull { it.wireName == detail.field
                    ?.substringBefore('.')
                    ?.substringBefore('[')
                    ?: "" }
                // Paths are cut at the first dot or bracket, so "links[2]" lands on LINKS; unknown
                // or null fields are dropped, and toMap keeps the last message for a repeated
                // field.
                field?.let { it to detail.message }
            }
            .toMap()

        // CONFLICT always shows its own message, even when fields were mapped; any other failure
        // gets a general message only when no field can carry it.
        val fallback = when (error?.errorCode) {
            ErrorCode.CONFLICT -> UiText.Res(R.string.partner_error_conflict)
            else -> if (serverErrors.isEmpty()) failure.toUiText() else null
        }

        return copy(submitting = false, serverErrors = serverErrors, error = fallback)
    }

    private companion object {
        /**
         * For example, "12a34567" filters to "1234567" and is cut to "123456".
         */
        const val MAX_DIGITS = 6
    }
}
