/*
 * Serializable optional min and max price bounds, carried as nullable strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PriceBoundsDto(val min: String?, val max: String?)
