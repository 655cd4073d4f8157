/*
 * Adapts a Boolean collector to chart view settings by passing only each value's showDrawings flag
 * downstream, once per incoming settings value.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings
import kotlinx.coroutines.flow.FlowCollector

internal class ShowDrawingsMapCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<ChartViewSettings> {
    override suspend fun emit(value: ChartViewSettings) {
        downstream.emit(value.showDrawings)
    }
}
