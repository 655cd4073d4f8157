/*
 * Exposes the chart type as a flow; every collect call starts a fresh collection of the
 * preferences source.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import com.brinolix.client.core.model.ChartType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ChartTypeFlow(private val source: Flow<Preferences>) : Flow<ChartType> {
    override suspend fun collect(collector: FlowCollector<ChartType>) {
        // Each snapshot is handed to a collector wrapping the downstream one, which emits its
        // results.
        source.collect(TradePreferencesChartTypeCollector(collector))
    }
}
