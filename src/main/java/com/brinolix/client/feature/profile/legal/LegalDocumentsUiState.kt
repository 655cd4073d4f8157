package com.brinolix.client.feature.profile.legal

import com.brinolix.client.core.model.AppConfigDto
import com.brinolix.client.core.model.LegalDocumentDto
import com.brinolix.client.feature.profile.ui.UiText

/** Legal documents list state; [pendingIds] holds the ids of documents still awaiting consent. */
data class LegalDocumentsUiState(
    val documents: List<LegalDocumentDto> = emptyList(),
    val pendingIds: Set<String> = emptySet(),
    val config: AppConfigDto? = null,
    val loading: Boolean = true,
    val error: UiText? = null,
)
