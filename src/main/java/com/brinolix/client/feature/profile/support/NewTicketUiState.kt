/*
 * Holds the immutable state of the new support ticket form: field values, per-field validation
 * errors, a general error, and the upload and submit flags.
 */
package com.brinolix.client.feature.profile.support

import com.brinolix.client.core.model.FileDto
import com.brinolix.client.core.model.TicketCategory
import com.brinolix.client.feature.profile.ui.UiText

data class NewTicketUiState(
    val subject: String = "",
    val category: TicketCategory? = null,
    val message: String = "",
    val attachments: List<FileDto> = emptyList(),
    val uploading: Boolean = false,
    val subjectError: UiText? = null,
    val categoryError: UiText? = null,
    val messageError: UiText? = null,
    val error: UiText? = null,
    val submitting: Boolean = false,
) {
    /**
     * Blocks attaching while an upload is running or once five files are attached.
     */
    val canAttach: Boolean get() = !uploading && attachments.size < 5
}
