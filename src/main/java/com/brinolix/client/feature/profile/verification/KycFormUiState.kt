/*
 * Holds one immutable snapshot of the KYC form screen: step, loading and saving flags, errors, the
 * country list and every field value. Unchosen fields are null and text fields start empty.
 * Loading starts true, so the first snapshot shows a loading state. countryName resolves stored
 * country codes against the loaded list.
 */
package com.brinolix.client.feature.profile.verification

import com.brinolix.client.core.model.AnnualIncomeBand
import com.brinolix.client.core.model.CountryDto
import com.brinolix.client.core.model.EmploymentStatus
import com.brinolix.client.core.model.KycStepKey
import com.brinolix.client.core.model.SourceOfFunds
import com.brinolix.client.core.model.TradingExperience
import com.brinolix.client.feature.profile.ui.UiText

data class KycFormUiState(
    val step: KycStepKey = KycStepKey.PERSONAL,
    val loading: Boolean = true,
    val loadError: UiText? = null,
    val saving: Boolean = false,
    val error: UiText? = null,
    val fieldErrors: Map<String, UiText> = emptyMap(),
    val countries: List<CountryDto> = emptyList(),
    val firstName: String = "",
    val lastName: String = "",
    val middleName: String = "",
    val dateOfBirth: String? = null,
    val nationality: String? = null,
    val placeOfBirth: String = "",
    val line1: String = "",
    val line2: String = "",
    val city: String = "",
    val region: String = "",
    val postalCode: String = "",
    val addressCountry: String? = null,
    val employment: EmploymentStatus? = null,
    val occupation: String = "",
    val income: AnnualIncomeBand? = null,
    val sourceOfFunds: SourceOfFunds? = null,
    val experience: TradingExperience? = null,
    val taxCountry: String? = null,
    val taxId: String = "",
    val usPerson: Boolean? = null,
) {
    /** Country code → display name, falling back to the raw code if unknown. */
    fun countryName(code: String?): String? {
        // A null code yields null, so an unset country field shows nothing.
        val c = code ?: return null
        // If countries is empty or lacks a match, code "XX" comes back as "XX" itself.
        return countries.firstOrNull { it.code == c }?.name ?: c
    }
}
