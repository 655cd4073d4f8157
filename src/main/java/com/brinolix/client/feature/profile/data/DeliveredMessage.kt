/*
 * A delivered support message, either added to an existing ticket or starting a new chat with its
 * full ticket details.
 */
package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.core.model.SupportTicketDetailDto

sealed interface DeliveredMessage {
    /**
     * Every case carries it, so it can be read without checking which case arrived.
     */
    val clientMessageId: String

    data class Added(
        override val clientMessageId: String,
        val ticketId: String,
        val message: SupportMessageDto
    ) : DeliveredMessage

    data class Started(
        override val clientMessageId: String,
        val chat: SupportTicketDetailDto
    ) : DeliveredMessage
}
