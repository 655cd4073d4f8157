/*
 * Serializable close-position request body whose optional volume, kept as a string, defaults to
 * null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ClosePositionRequest(
    val volume: String? = null,
)
