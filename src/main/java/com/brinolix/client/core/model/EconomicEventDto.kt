/*
 * Holds one economic calendar event for kotlinx serialization, keeping the figures as strings;
 * currency, the figures, unit, description and reminder offset may be null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class EconomicEventDto(
    val id: String,
    val title: String,
    val countryCode: String,
    val currency: String?,
    val impact: EventImpact,
    val scheduledAt: String,
    val previous: String?,
    val forecast: String?,
    val actual: String?,
    val unit: String?,
    val description: String?,
    val reminderMinutesBefore: Int?
)
