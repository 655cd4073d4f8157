/*
 * Immutable state for the personal-details screen: the loaded profile, the countries, which field
 * is being edited, its draft values, and save progress with separate edit and screen errors.
 */
package com.brinolix.client.feature.profile.details

import com.brinolix.client.core.model.CountryDto
import com.brinolix.client.core.model.KycStatus
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.feature.profile.ui.UiText

/**
 * Defaults describe the state before loading; with no profile, canEditName is true.
 */
data class PersonalDetailsUiState(
    val me: MeDto? = null,
    val countries: List<CountryDto> = emptyList(),
    val editor: DetailsEditor? = null,
    val firstName: String = "",
    val lastName: String = "",
    val phone: String = "",
    val saving: Boolean = false,
    val editError: UiText? = null,
    val error: UiText? = null,
) {
    /** Names are locked once KYC is approved. */
    val canEditName: Boolean get() = me?.kyc?.status != KycStatus.APPROVED
}
