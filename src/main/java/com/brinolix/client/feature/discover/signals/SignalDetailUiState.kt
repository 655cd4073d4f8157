package com.brinolix.client.feature.discover.signals

import com.brinolix.client.core.model.SignalDto
import com.brinolix.client.feature.discover.data.DiscoverError

/** What the signal-detail screen renders. */
data class SignalDetailUiState(
    val loading: Boolean = true,
    val signal: SignalDto? = null,
    val error: DiscoverError? = null,
)
