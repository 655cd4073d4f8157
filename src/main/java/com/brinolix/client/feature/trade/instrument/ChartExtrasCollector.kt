/*
 * Copies two fields of each chart settings value into a new switches object and emits it; all
 * other settings are dropped.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings
import com.brinolix.client.feature.trade.instrument.extras.ChartExtrasSwitches

import kotlinx.coroutines.flow.FlowCollector

internal class ChartExtrasCollector(
    private val downstream: FlowCollector<ChartExtrasSwitches>,
) : FlowCollector<ChartViewSettings> {
    override suspend fun emit(value: ChartViewSettings) {
        // A switches value is emitted even when neither field changed, because no deduplication
        // happens here.
        downstream.emit(
            ChartExtrasSwitches(
                value.tradeHistory,
                value.economicEvents,
            ),
        )
    }
}
