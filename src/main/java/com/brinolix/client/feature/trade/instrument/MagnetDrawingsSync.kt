/*
 * Watches the drawing controller's magnet flag through Compose snapshot state and hands each later
 * value to MagnetCollector for the view model.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.compose.runtime.snapshotFlow
import com.brinolix.client.core.chart.drawing.DrawingController
import kotlinx.coroutines.flow.drop

/** Forwards changes of the magnet toggle to the view model (skipping the initial value). */
internal class MagnetDrawingsSync(
    private val controller: DrawingController,
    private val model: InstrumentViewModel,
) {
    suspend fun sync() {
        // snapshotFlow never completes by itself, so sync suspends until its coroutine is
        // cancelled.
        snapshotFlow { controller.magnet }.drop(1).collect(MagnetCollector(model))
    }
}
