/*
 * Carries a service health report as a plain serializable value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any field is missing.
 */
@Serializable
data class HealthDto(
    val status: String,
    val version: String,
    val uptimeSeconds: Long,
    val db: String,
    val quoteFeed: String,
    val time: String,
)
