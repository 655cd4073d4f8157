/*
 * Pairs a string id with a Long value at; kotlinx.serialization can serialize it.
 */
package com.brinolix.client.core.chartmath.drawing

import kotlinx.serialization.Serializable

@Serializable
data class Tombstone(val id: String, val at: Long)
