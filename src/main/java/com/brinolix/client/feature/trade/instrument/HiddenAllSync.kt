/*
 * Carries hiddenAll changes made on the controller back into the view model as showDrawings, the
 * opposite direction to ShowDrawingsSync.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.compose.runtime.snapshotFlow
import com.brinolix.client.core.chart.drawing.DrawingController
import kotlinx.coroutines.flow.drop

/** Forwards changes of the controller's hidden state to the view model (skipping the initial value). */
class HiddenAllSync(
    private val controller: DrawingController,
    private val model: InstrumentViewModel,
) {
    suspend fun sync() {
        // drop(1) keeps the state present at start from writing into the model; sync suspends
        // until cancelled.
        snapshotFlow { controller.hiddenAll }.drop(1).collect(ShowDrawingsSetter(model))
    }
}
