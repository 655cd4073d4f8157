/*
 * Collector that queues each emitted drawing document for a deferred save in the view model's
 * drawing store.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.chartmath.drawing.DrawingDocument
import kotlinx.coroutines.flow.FlowCollector

internal class DrawingSaver(
    private val model: InstrumentViewModel,
) : FlowCollector<DrawingDocument> {
    override suspend fun emit(value: DrawingDocument) {
        // The symbol is read on every emit, so each document is stored under the model's current
        // symbol.
        model.drawingStore.saveLater(model.symbol, value)
    }
}
