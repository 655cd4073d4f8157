/*
 * Holds the state of a ticket conversation screen. It covers the loaded ticket, the unsent draft
 * with its pending attachments, and progress flags for uploading, sending and closing. The send
 * and attach permissions are derived from these flags.
 */
package com.brinolix.client.feature.profile.support

import com.brinolix.client.core.model.FileDto
import com.brinolix.client.core.model.SupportTicketDetailDto
import com.brinolix.client.core.model.TicketStatus
import com.brinolix.client.feature.profile.ui.UiText

/** Состояние экрана переписки по тикету. */
data class TicketThreadUiState(
    val ticket: SupportTicketDetailDto? = null,
    val loading: Boolean = true,
    val loadError: UiText? = null,
    val draft: String = "",
    /** Вложения к ещё не отправленному сообщению. */
    val attachments: List<FileDto> = emptyList(),
    val uploading: Boolean = false,
    val sending: Boolean = false,
    val closing: Boolean = false,
    /** Последняя ошибка действия на экране. */
    val error: UiText? = null,
) {
    /**
     * A null ticket, whether still loading or failed to load, counts as not closed.
     */
    val closed: Boolean get() = ticket?.status == TicketStatus.CLOSED
    /**
     * Sending requires no send or upload in progress, plus non-blank text or at least one
     * attachment. For example, a draft of only spaces with one file attached can be sent. This
     * flag does not check closed.
     */
    val canSend: Boolean get() = !sending && !uploading && (draft.isNotBlank() || attachments.isNotEmpty())

    /** Не больше 5 вложений на сообщение. */
    val canAttach: Boolean get() = !uploading && attachments.size < 5
}
