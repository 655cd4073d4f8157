/*
 * Collector that writes each incoming show-drawings flag to the controller inverted: true clears
 * hiddenAll, false hides every drawing.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.chart.drawing.DrawingController
import kotlinx.coroutines.flow.FlowCollector

internal class HiddenAllSetter(private val controller: DrawingController) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        controller.setHiddenAll(!value)
    }
}
