package com.brinolix.client.feature.referrals.partner

import com.brinolix.client.feature.referrals.ui.UiText

/** State of the partner-application form. */
data class PartnerApplicationUiState(
    val input: PartnerFormInput = PartnerFormInput(),
    /** Client-side validation errors, keyed by field. */
    val fieldErrors: Map<PartnerField, PartnerFieldError> = emptyMap(),
    /** Server error `details` mapped back to their fields. */
    val serverErrors: Map<PartnerField, String> = emptyMap(),
    val submitting: Boolean = false,
    /** Submit-level error not tied to a single field. */
    val error: UiText? = null,
    val submitted: Boolean = false,
)
