/*
 * Exposes the view model's chartModelOf as a function of page state and optional layout, usable
 * wherever such a lambda is expected.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.feature.trade.data.ChartLayoutData

internal class ChartModelFunction(private val vm: InstrumentViewModel) : (InstrumentPageState, ChartLayoutData) -> ChartModel {
    override fun invoke(state: InstrumentPageState, layout: ChartLayoutData): ChartModel =
        vm.chartModelOf(state, layout)
}
