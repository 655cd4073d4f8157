/*
 * Emits the stored last chart symbol for every preferences snapshot, with no default or mapping
 * applied.
 */
package com.brinolix.client.feature.trade.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class LastChartSymbolFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect call reads the source again, and emission suspends it.
        source.collect(
            object : FlowCollector<Preferences> {
                override suspend fun emit(value: Preferences) {
                    // Null is emitted whenever the key is absent from the snapshot.
                    collector.emit(value[TradePreferencesStore.LAST_CHART_SYMBOL])
                }
            },
        )
    }
}
