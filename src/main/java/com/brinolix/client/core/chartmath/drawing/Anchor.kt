package com.brinolix.client.core.chartmath.drawing

import kotlinx.serialization.Serializable

/**
 * Drawing primitive anchor in `(time, price)` chart-data space.
 *
 * `@Serializable` so anchors can be encoded and decoded with
 * kotlinx.serialization.
 */
@Serializable
data class Anchor(
    val time: Long,
    val price: Double,
)
