/*
 * Serializable calendar destination; eventId defaults to null when no specific event is passed.
 */
package com.brinolix.client.feature.discover.navigation

import kotlinx.serialization.Serializable

@Serializable
data class EconomicCalendarRoute(
    val eventId: String? = null,
)
