/*
 * The typed support events SupportRepository derives from the realtime socket: a ticket's summary
 * changed, a message was added to a ticket, staff is typing in a ticket, or staff read some of the
 * client's messages.
 */
package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.core.model.SupportTicketDto

/** A realtime event on the "support" channel, as the support screens consume it. */
sealed interface SupportEvent {
    /** A ticket's status or other summary fields changed. */
    data class TicketChanged(val ticket: SupportTicketDto) : SupportEvent

    /** A new message was posted to [ticketId]. */
    data class MessageAdded(val ticketId: String, val message: SupportMessageDto) : SupportEvent

    /** A staff member named [name] is typing in [ticketId]. */
    data class StaffTyping(val ticketId: String, val name: String) : SupportEvent

    /** Staff read the messages [messageIds] of [ticketId] at [readAt] (ISO-8601). */
    data class MessagesRead(
        val ticketId: String,
        val readAt: String,
        val messageIds: List<String>,
    ) : SupportEvent
}
