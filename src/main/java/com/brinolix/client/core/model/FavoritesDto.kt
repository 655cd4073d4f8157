/*
 * Wraps a list of symbol strings in a serializable object, keeping list order.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FavoritesDto(val symbols: List<String>)
