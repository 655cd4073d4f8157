package com.brinolix.client.core.chart.overlay

/** Ids of the two linked items produced by a drag spawn. */
@androidx.compose.runtime.Immutable
data class DragSpawn(val upId: String, val downId: String)
