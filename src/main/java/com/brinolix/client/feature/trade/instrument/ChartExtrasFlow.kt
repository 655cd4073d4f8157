/*
 * Derives the trade-history and economic-events switches from a stream of chart view settings,
 * producing one switches value for each settings emission.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings
import com.brinolix.client.feature.trade.instrument.extras.ChartExtrasSwitches

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChartExtrasFlow(
    private val upstream: Flow<ChartViewSettings>,
) : Flow<ChartExtrasSwitches> {
    override suspend fun collect(collector: FlowCollector<ChartExtrasSwitches>) {
        // The stream is cold: every collector triggers a separate upstream collection.
        upstream.collect(ChartExtrasCollector(collector))
    }
}
