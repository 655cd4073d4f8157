/*
 * Cold flow of showDrawings flags derived from a settings flow; every collect call starts its own
 * collection of the source, wrapping the caller's collector in ShowDrawingsMapCollector.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShowDrawingsFlow(
    private val source: Flow<ChartViewSettings>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ShowDrawingsMapCollector(collector))
    }
}
