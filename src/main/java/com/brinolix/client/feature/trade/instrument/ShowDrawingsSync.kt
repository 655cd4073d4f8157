/*
 * Drives the controller's hiddenAll from the view model's chart settings, so turning showDrawings
 * off hides all drawings.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.chart.drawing.DrawingController
import kotlinx.coroutines.flow.distinctUntilChanged

internal class ShowDrawingsSync(
    private val model: InstrumentViewModel,
    private val controller: DrawingController,
) {
    suspend fun sync() {
        // distinctUntilChanged keeps settings changes that leave showDrawings the same from
        // rewriting hiddenAll.
        ShowDrawingsFlow(model.chartView).distinctUntilChanged()
            .collect(HiddenAllSetter(controller))
    }
}
