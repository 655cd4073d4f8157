package com.brinolix.client.feature.profile.support

import com.brinolix.client.core.model.SupportTicketDetailDto
import com.brinolix.client.core.model.SupportTicketDto

/**
 * Номер тикета в UI-формате `#123`.
 */
internal fun ticketNumber(number: Long): String = "#$number"

/**
 * Переносит метаданные из [SupportTicketDto] поверх [SupportTicketDetailDto];
 * остальные поля детали остаются прежними.
 */
internal fun SupportTicketDetailDto.withSummary(ticket: SupportTicketDto): SupportTicketDetailDto =
    copy(
        subject = ticket.subject,
        category = ticket.category,
        priority = ticket.priority,
        status = ticket.status,
        unreadCount = ticket.unreadCount,
        slaFirstResponseDueAt = ticket.slaFirstResponseDueAt,
        slaResolutionDueAt = ticket.slaResolutionDueAt,
        firstRespondedAt = ticket.firstRespondedAt,
        resolvedAt = ticket.resolvedAt,
        closedAt = ticket.closedAt,
        lastMessageAt = ticket.lastMessageAt,
        updatedAt = ticket.updatedAt,
    )
