/*
 * The one route here with a parameter; ticketId is serialized with it.
 */
package com.brinolix.client.feature.profile.navigation

import kotlinx.serialization.Serializable

@Serializable
data class SupportTicketRoute(val ticketId: String)
