/*
 * Immutable state for one legal document screen, replaced through copy whenever loading, accepting
 * or errors change.
 */
package com.brinolix.client.feature.profile.legal

import com.brinolix.client.core.model.LegalDocumentDto
import com.brinolix.client.feature.profile.ui.UiText

/**
 * Defaults describe the first frame: nothing loaded, loading shown, no error.
 */
data class LegalDocumentUiState(
    val document: LegalDocumentDto? = null,
    /** Whether this specific document is currently in the me.flags pending list. */
    val pending: Boolean = false,
    val loading: Boolean = true,
    val accepting: Boolean = false,
    val error: UiText? = null,
)
