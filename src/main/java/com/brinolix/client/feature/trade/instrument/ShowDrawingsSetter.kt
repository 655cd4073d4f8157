/*
 * Mirror of HiddenAllSetter: a true hidden value sets the model's showDrawings to false, and false
 * sets it to true.
 */
package com.brinolix.client.feature.trade.instrument

import kotlinx.coroutines.flow.FlowCollector

/** Shows drawings in the view model unless they are reported hidden. */
internal class ShowDrawingsSetter(
    private val model: InstrumentViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.setShowDrawings(!value)
    }
}
