/*
 * Packs chart data, chart type and view settings into a ChartPart as a stateless three-argument
 * function value.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.ChartType
import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings

internal class ChartPartBuilder : (ChartDataState, ChartType?, ChartViewSettings) -> InstrumentViewModel.ChartPart {
    /**
     * Arguments pass through unchanged and unchecked.
     */
    override fun invoke(
        data: ChartDataState,
        type: ChartType?,
        settings: ChartViewSettings,
    ): InstrumentViewModel.ChartPart = InstrumentViewModel.ChartPart(data, type, settings)
}
