/*
 * Each property is its own Compose snapshot state, so a write invalidates only the readers of that
 * property.
 */
package com.brinolix.client.core.chart

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brinolix.client.core.chart.overlay.ChartEvent
import com.brinolix.client.core.chart.overlay.ChartOverlay

/**
 * Live chart feeds held in snapshot state, separate from [ChartModel].
 */
@Stable
class ChartLive {
    /**
     * Holds no bars itself; incrementing the counter is the signal that readers should reload.
     */
    var barsRevision: Long by mutableLongStateOf(0L)
    var quote: LiveQuote? by mutableStateOf(null)
    /**
     * Assign a new list to notify readers, since the setter compares by structural equality.
     */
    var overlays: List<ChartOverlay> by mutableStateOf(emptyList())
    var indicatorRevision: Long by mutableLongStateOf(0L)
    var events: List<ChartEvent> by mutableStateOf(emptyList())
}
