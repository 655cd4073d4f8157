/*
 * Holds the registration wizard's whole screen state as one value: current step, every input,
 * country and legal document lists, per-field and general errors, and submit and Google sign-in
 * progress.
 */
package com.brinolix.client.feature.auth.register

import com.brinolix.client.core.model.CountryDto
import com.brinolix.client.core.model.LegalDocumentDto
import com.brinolix.client.feature.auth.ui.UiText

/**
 * Defaults describe an empty form on the ACCOUNT step with nothing loading; every property is val,
 * so a change means a new instance, while busy is recomputed on each read and cannot drift from
 * its flags.
 */
data class RegisterUiState(
    val step: RegisterStep = RegisterStep.ACCOUNT,

    val email: String = "",
    val password: String = "",

    val firstName: String = "",
    val lastName: String = "",
    val country: CountryDto? = null,
    val phone: String = "",

    val referralCode: String = "",
    val partnerCode: String? = null,
    val acceptTerms: Boolean = false,
    val marketingOptIn: Boolean = false,

    val countries: List<CountryDto> = emptyList(),
    val countriesLoading: Boolean = false,
    val countriesError: UiText? = null,

    val legalDocuments: List<LegalDocumentDto> = emptyList(),

    val fieldErrors: Map<RegisterField, UiText> = emptyMap(),
    val error: UiText? = null,
    val submitting: Boolean = false,

    val googleEmail: String? = null,
    val googleClientId: String? = null,
    val googleLoading: Boolean = false,
) {
    /** True while a submit or a Google sign-in is in progress. */
    val busy: Boolean get() = submitting || googleLoading
}
