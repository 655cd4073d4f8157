/*
 * Serializable wrapper that carries a single integer count as its only field.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CountDto(val count: Int)
