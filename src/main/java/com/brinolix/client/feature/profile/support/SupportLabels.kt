/*
 * Maps ticket statuses and categories to Android string resource IDs, and statuses to badge tones.
 * Each function is a stateless, exhaustive lookup.
 */
package com.brinolix.client.feature.profile.support

import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.model.TicketCategory
import com.brinolix.client.core.model.TicketStatus
import com.brinolix.client.feature.profile.R

object SupportLabels {
    /**
     * Returns a string resource ID, not text, so the caller resolves it. The when has no else
     * branch, so a new TicketStatus value stops this compiling until it gets a label.
     */
    fun status(status: TicketStatus): Int = when (status) {
        TicketStatus.NEW -> R.string.profile_ticket_status_new
        TicketStatus.OPEN -> R.string.profile_ticket_status_open
        TicketStatus.WAITING_CLIENT -> R.string.profile_ticket_status_waiting
        TicketStatus.RESOLVED -> R.string.profile_ticket_status_resolved
        TicketStatus.CLOSED -> R.string.profile_ticket_status_closed
    }

    /**
     * Маппинг статуса на тон бейджа. [TicketStatus.NEW] и [TicketStatus.OPEN]
     * оба дают [StatusTone.INFO].
     */
    fun tone(status: TicketStatus): StatusTone = when (status) {
        TicketStatus.NEW, TicketStatus.OPEN -> StatusTone.INFO
        // WAITING_CLIENT is the only status that maps to the warning tone.
        TicketStatus.WAITING_CLIENT -> StatusTone.WARNING
        TicketStatus.RESOLVED -> StatusTone.SUCCESS
        TicketStatus.CLOSED -> StatusTone.NEUTRAL
    }

    /**
     * Each category, including OTHER, has its own string rather than a shared fallback. The
     * mapping stays exhaustive in the same way as status.
     */
    fun category(category: TicketCategory): Int = when (category) {
        TicketCategory.ACCOUNT -> R.string.profile_ticket_category_account
        TicketCategory.FUNDS -> R.string.profile_ticket_category_funds
        TicketCategory.TRADING -> R.string.profile_ticket_category_trading
        TicketCategory.VERIFICATION -> R.string.profile_ticket_category_verification
        TicketCategory.TECHNICAL -> R.string.profile_ticket_category_technical
        TicketCategory.OTHER -> R.string.profile_ticket_category_other
    }
}
