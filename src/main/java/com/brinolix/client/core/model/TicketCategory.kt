/*
 * Serializable ticket categories, written and read by their exact constant names.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TicketCategory { ACCOUNT, FUNDS, TRADING, VERIFICATION, TECHNICAL, OTHER }
