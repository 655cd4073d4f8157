/*
 * Holds one support ticket as a serializable value: enum-typed classification, an unread count,
 * and deadline and lifecycle timestamps kept as plain strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates this class's serializer, which maps each property by its own
 * name because none is renamed.
 */
@Serializable
data class SupportTicketDto(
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
)
