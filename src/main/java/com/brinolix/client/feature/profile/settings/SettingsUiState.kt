/*
 * Screen state for settings: the loaded settings if any, a loading flag, and optional error text.
 */
package com.brinolix.client.feature.profile.settings

import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.feature.profile.ui.UiText

data class SettingsUiState(
    val settings: ClientSettingsDto? = null,
    val loading: Boolean = true,
    val error: UiText? = null,
)
