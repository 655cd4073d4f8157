/*
 * Holds one support ticket together with its full message list, in a form kotlinx.serialization
 * can read from and write to serialized data.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Timestamps stay plain strings, so nothing here parses or checks dates; the nullable ones, such
 * as resolvedAt or closedAt, may be null.
 */
@Serializable
data class SupportTicketDetailDto(
    val id: String,
    val number: Long,
    val subject: String,
    val category: TicketCategory,
    val priority: TicketPriority,
    val status: TicketStatus,
    val channel: TicketChannel,
    val unreadCount: Int,
    val slaFirstResponseDueAt: String?,
    val slaResolutionDueAt: String?,
    val firstRespondedAt: String?,
    val resolvedAt: String?,
    val closedAt: String?,
    val lastMessageAt: String,
    val createdAt: String,
    val updatedAt: String,
    val messages: List<SupportMessageDto>,
)
