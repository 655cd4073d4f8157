/*
 * Serializable ticket statuses, encoded by name, with ordinals following the listed order NEW to
 * CLOSED.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TicketStatus { NEW, OPEN, WAITING_CLIENT, RESOLVED, CLOSED }
