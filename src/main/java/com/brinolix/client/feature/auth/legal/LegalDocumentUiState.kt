/*
 * Screen state holds a loaded document or an error message; both null means still loading.
 */
package com.brinolix.client.feature.auth.legal

import com.brinolix.client.core.model.LegalDocumentDto
import com.brinolix.client.feature.auth.ui.UiText

data class LegalDocumentUiState(
    val document: LegalDocumentDto? = null,
    val error: UiText? = null,
)
