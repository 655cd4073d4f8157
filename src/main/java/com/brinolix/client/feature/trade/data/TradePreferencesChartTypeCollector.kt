/*
 * Reads the chart type from each preferences snapshot and forwards it downstream, falling back to
 * the line chart when the key is absent or names no ChartType entry.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import com.brinolix.client.core.model.ChartType
import kotlinx.coroutines.flow.FlowCollector

/** Maps each snapshot's stored chart-type name to a [ChartType] for [collector]. */
internal class TradePreferencesChartTypeCollector(private val collector: FlowCollector<ChartType>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val stored = value[TradePreferencesStore.CHART_TYPE]
        collector.emit(ChartType.entries.firstOrNull { it.name == stored } ?: ChartType.LINE)
    }
}
