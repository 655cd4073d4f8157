/*
 * Holds one partner application in a form kotlinx serialization can read and write; any field
 * absent from the input decodes to its default of pending status, empty text, zero or null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Only id and createdAt have no defaults, so decoding input that lacks either one fails.
 */
@Serializable
data class PartnerApplicationDto(
    val id: String,
    val status: PartnerApplicationStatus = PartnerApplicationStatus.PENDING,
    val experience: String = "",
    val audience: String = "",
    val links: List<String> = emptyList(),
    val expectedClients: Int = 0,
    val message: String? = null,
    val rejectReason: String? = null,
    val partnerCode: String? = null,
    val commissionPerLot: String? = null,
    val createdAt: String,
    val reviewedAt: String? = null,
)
