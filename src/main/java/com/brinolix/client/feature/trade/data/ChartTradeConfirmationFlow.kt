/*
 * Derives the chart-trade confirmation flag from each preferences snapshot, giving one Boolean per
 * snapshot for as long as the caller collects.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ChartTradeConfirmationFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Unchanged snapshots repeat the same flag, because values are not compared before they
        // are emitted.
        source.collect(
            object : FlowCollector<Preferences> {
                override suspend fun emit(value: Preferences) {
                    // Confirmation stays on until it has been stored as off.
                    collector.emit(value[TradePreferencesStore.CHART_TRADE_CONFIRMATION] ?: true)
                }
            },
        )
    }
}
