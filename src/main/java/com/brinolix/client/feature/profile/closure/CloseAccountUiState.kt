/*
 * Screen state for closing an account, combining the loaded closure record, form inputs and
 * request flags, from which pending status and submit eligibility are derived.
 */
package com.brinolix.client.feature.profile.closure

import com.brinolix.client.core.model.AccountClosureDto
import com.brinolix.client.core.model.AccountClosureStatus
import com.brinolix.client.feature.profile.ui.UiText

data class CloseAccountUiState(
    val closure: AccountClosureDto? = null,
    val loading: Boolean = true,
    val loadError: UiText? = null,
    val reason: ClosureReason? = null,
    val comment: String = "",
    val deletePersonalData: Boolean = false,
    val confirmation: String = "",
    val submitting: Boolean = false,
    val cancelling: Boolean = false,
    val error: UiText? = null,
) {
    val pending: Boolean get() = closure?.status == AccountClosureStatus.PENDING
    /**
     * Typed confirmation is trimmed and upper-cased, so " close " matches; submitting also needs a
     * chosen reason and no request in flight.
     */
    val canSubmit: Boolean get() = reason != null && confirmation.trim().uppercase() == CONFIRMATION_WORD && !submitting
    companion object {
        const val CONFIRMATION_WORD = "CLOSE"
    }
}
