package com.brinolix.client.feature.profile.security

import com.brinolix.client.core.model.ClientSessionDto
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.feature.profile.ui.UiText

/** Profile info, active sessions and the state of the security screen. */
data class SecurityUiState(
    val me: MeDto? = null,
    val sessions: List<ClientSessionDto> = emptyList(),
    val sessionsLoading: Boolean = true,
    val error: UiText? = null,
    val busy: Boolean = false,
)
