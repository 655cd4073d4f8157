/*
 * Turns each preferences snapshot into a Timeframe by matching the stored string against entry
 * names, then forwards the result downstream once per snapshot.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.Timeframe
import kotlinx.coroutines.flow.FlowCollector

class ChartTimeframeCollector<T : Any?>(private val downstream: FlowCollector<Timeframe?>) :
    FlowCollector<androidx.datastore.preferences.core.Preferences> {
    override suspend fun emit(`value`: androidx.datastore.preferences.core.Preferences): Unit {
        val stored = `value`[TradePreferencesStore.CHART_TIMEFRAME]
        // Unknown stored names map to null like a missing value
        val timeframe = if(stored != null) {
            // Exact, case-sensitive name match; a stored "x" with no entry named "x" yields null.
            Timeframe.entries.firstOrNull { `tf`: Timeframe -> `tf`.name == stored }
        } else {
            null
        }

        // Emits even when the value is unchanged, for example after unrelated keys change.
        downstream.emit(timeframe)
    }
}
