package com.brinolix.client.core.chartmath.drawing

import kotlinx.serialization.Serializable

/** A single drawing annotation. */
@Serializable
data class Drawing(
    val id: String,
    val type: DrawingType,
    /** Ordered anchors of the drawing. */
    val anchors: List<Anchor>,
    val style: DrawingStyle = DrawingStyle(),
    /** Optional text attached to the drawing. */
    val text: String? = null,
    /** Optional level values; null when not set. */
    val levels: List<Double>? = null,
    val locked: Boolean = false,
    val visible: Boolean = true,
    val createdAt: Long,
    val updatedAt: Long,
)
