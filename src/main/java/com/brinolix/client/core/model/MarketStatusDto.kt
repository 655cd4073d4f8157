/*
 * Serializable market open flag plus nullable next open and close time strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MarketStatusDto(
    val open: Boolean,
    val nextOpenAt: String?,
    val nextCloseAt: String?
)
