/*
 * Holds every piece of the support chat screen in one immutable data class and derives from those
 * fields the flags that gate attaching and sending. The derived properties read only the fields,
 * so each new copy recomputes them.
 */
package com.brinolix.client.feature.profile.support.chat

import com.brinolix.client.core.model.ChatTopic
import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.core.model.SupportTicketDetailDto
import com.brinolix.client.core.model.TicketStatus
import com.brinolix.client.feature.profile.data.OutgoingAttachment
import com.brinolix.client.feature.profile.data.OutgoingMessage
import com.brinolix.client.feature.profile.ui.UiText

/**
 * Single state holder for the chat conversation: loading, everything loaded,
 * a failing load, and the transient error kept alongside the loaded content.
 */
data class LiveChatUiState(
    val loading: Boolean = true,
    val loadError: UiText? = null,
    val chat: SupportTicketDetailDto? = null,
    val messages: List<SupportMessageDto> = emptyList(),
    /** Messages not yet delivered. */
    val queue: List<OutgoingMessage> = emptyList(),
    /** Progress values keyed by string id. */
    val progress: Map<String, Float> = emptyMap(),
    val topic: ChatTopic? = null,
    val draft: String = "",
    val picked: List<OutgoingAttachment> = emptyList(),
    val staffTyping: String? = null,
    /** When set, attaching and sending are locked. */
    val unavailable: Boolean = false,
    val supportHours: String? = null,
    /** A one-line notice above the composer (refused attachment, missing topic). */
    val notice: UiText? = null,
) {
    /**
     * A null chat counts as not closed, since null never equals CLOSED.
     */
    val closed: Boolean
        get() = chat?.status == TicketStatus.CLOSED

    /**
     * The next send starts a conversation: there is none, or the last one closed,
     * and no queued message is still waiting without a ticket id.
     */
    val startsNewChat: Boolean
        get() = (chat == null || closed) && queue.all { it.ticketId != null }

    /**
     * Caps picked attachments at five: with five already picked, attaching is off even while
     * support is available.
     */
    val canAttach: Boolean get() = picked.size < 5 && !unavailable

    /**
     * Example: with a blank draft, one picked attachment, no chat and no topic, the result is
     * false, because a new conversation needs a topic first.
     */
    val canSend: Boolean
        get() = !unavailable && (draft.isNotBlank() || picked.isNotEmpty()) &&
            (!startsNewChat || topic != null)
}
