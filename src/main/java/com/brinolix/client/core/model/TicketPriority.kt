/*
 * Serializable ticket priorities: the declared order from LOW to URGENT sets ordinal and
 * compareTo.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TicketPriority { LOW, NORMAL, HIGH, URGENT }
