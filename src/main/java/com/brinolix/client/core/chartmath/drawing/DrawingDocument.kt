package com.brinolix.client.core.chartmath.drawing

import kotlinx.serialization.Serializable

/**
 * I/O form of one symbol's drawing state — the whole document that
 * travels as a single JSON blob.
 */
@Serializable
data class DrawingDocument(
    val schema: Int = 1,
    val drawings: List<Drawing>,
    val deleted: List<Tombstone> = emptyList(),
)
