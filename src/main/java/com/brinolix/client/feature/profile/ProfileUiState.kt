/*
 * Profile screen state: the loaded profile, the current error message, and whether an avatar
 * action is running.
 */
package com.brinolix.client.feature.profile

import com.brinolix.client.core.model.MeDto
import com.brinolix.client.feature.profile.ui.UiText

data class ProfileUiState(
    val me: MeDto? = null,
    val error: UiText? = null,
    val avatarBusy: Boolean = false,
)
